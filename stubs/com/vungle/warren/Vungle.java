package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.ads.StandInAds;

/** Plain stand-in for the Vungle SDK (not served): only the members the project calls. */
public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static volatile boolean initialized;
    static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static void init(String appId, Context context, final InitCallback callback) {
        StandInAds.post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new VungleException(VungleException.INCORRECT_APP_ID));
                return;
            }
            initialized = true;
            callback.onSuccess();
        });
    }

    /**
     * Empty in this stub, so the consent status is dropped; the Vungle SDK stores it for later ad
     * requests.
     */
    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        StandInAds.post(() -> {
            if (StandInAds.fills(placementId)) {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * The config argument is ignored and no ad is shown; the play callbacks run at once.
     */
    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean ready = loaded.remove(placementId);
        StandInAds.post(() -> {
            if (!ready) {
                callback.onError(placementId, new VungleException(VungleException.PLACEMENT_NOT_FOUND));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }
}
