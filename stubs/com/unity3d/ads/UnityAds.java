package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.ads.StandInAds;

/** Plain stand-in for the Unity Ads SDK (not served; not the engine): only the members the project calls. */
public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, SHOW_ERROR, INTERNAL_ERROR }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    private static final Set<IUnityAdsExtendedListener> listeners = new CopyOnWriteArraySet<>();
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    /** Placements fill from initialisation on, as the SDK loads them on its own. */
    public static void initialize(Activity activity, String gameId) {
        // Unlike Unity Ads, initialisation here is immediate and never calls onUnityAdsReady, and
        // isReady rests on StandInAds.fills alone.
        initialized = gameId != null && !gameId.isEmpty();
    }

    public static void addListener(IUnityAdsExtendedListener listener) {
        listeners.add(listener);
    }

    public static void setDebugMode(boolean debug) {
    }

    public static boolean isReady(String placementId) {
        return initialized && StandInAds.fills(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        // No video plays: listeners get start, a COMPLETED finish and ready at once.
        StandInAds.post(() -> {
            if (!isReady(placementId)) {
                for (IUnityAdsExtendedListener l : listeners) l.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
                return;
            }
            for (IUnityAdsExtendedListener l : listeners) l.onUnityAdsStart(placementId);
            for (IUnityAdsExtendedListener l : listeners) l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            for (IUnityAdsExtendedListener l : listeners) l.onUnityAdsReady(placementId);
        });
    }
}
