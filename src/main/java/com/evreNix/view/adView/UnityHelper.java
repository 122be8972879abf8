/*
 * Static hub shared by the Unity Ads views. The first initSdk initializes the SDK and registers
 * one SDK listener. A later initSdk, made once the SDK reports itself initialized, commits consent
 * metadata once. The SDK listener looks up the per-placement listener registered through
 * setListener and forwards each callback to it. show records the current video id, so errors,
 * which carry no routing of their own here, reach that video's listener, and finish clears the id.
 * destroy resets the map and the commit flag.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;

import com.evreNix.utils.AdUtil;
import com.custom.policy.Policy;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;

import java.util.HashMap;
import java.util.Map;

class UnityHelper {
    public static final String PLACEMENT_VIDEO = "video";
    public static final String PLACEMENT_REWARD_VIDEO = "rewardedVideo";
    /**
     * Keyed by placement id, and the first listener registered for an id is kept.
     */
    static Map<String, IUnityAdsExtendedListener> mListeners = new HashMap<>();
    static String mCurrentVideoId;
    /**
     * Set once the consent metadata has been committed. destroy resets it, so the next initSdk
     * commits again.
     */
    private static boolean mCommited = false;

    /**
     * Synchronized on the class so two views cannot both initialize. The call that initializes
     * does not commit metadata; only a later call, made once the SDK reports itself initialized,
     * does.
     */
    public synchronized static void initSdk(Activity activity, String gameId) {
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(activity, gameId);
            UnityAds.addListener(mListener);
            UnityAds.setDebugMode(AdUtil.debug);
        } else {
            if (mCommited) {
                return;
            }
            try {
                MetaData gdprMetaData = new MetaData(activity);
                // All three keys get the same Policy.personalAds() value.
                gdprMetaData.set("gdpr.consent", Policy.personalAds());
                gdprMetaData.set("privacy.consent", Policy.personalAds());
                gdprMetaData.set("privacy.useroveragelimit", Policy.personalAds());
                gdprMetaData.commit();
                mCommited = true;
            } catch (Exception e) {

            }
        }
    }

    static void setListener(String placementId, IUnityAdsExtendedListener listener) {
        // A null listener, an empty id, or an id that is already registered is ignored; replacing
        // a listener needs destroy first.
        if (listener != null && !TextUtils.isEmpty(placementId) && !mListeners.containsKey(placementId)) {
            mListeners.put(placementId, listener);
        }
    }

    static void destroy() {
        mCommited = false;
        mListeners.clear();
    }

    private static IUnityAdsExtendedListener mListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsClick(String placementId) {
            IUnityAdsExtendedListener listener = mListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsClick(placementId);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState placementState, UnityAds.PlacementState placementState1) {
            IUnityAdsExtendedListener listener = mListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsPlacementStateChanged(placementId, placementState, placementState1);
            }
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            IUnityAdsExtendedListener listener = mListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsReady(placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            IUnityAdsExtendedListener listener = mListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            IUnityAdsExtendedListener listener = mListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsFinish(placementId, finishState);
            }
            // Cleared after dispatch, so an error that arrives with no show in progress is
            // dropped.
            mCurrentVideoId = null;
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
            // Errors are routed to the listener of the video currently being shown
            if (!TextUtils.isEmpty(mCurrentVideoId)) {
                // The lookup uses mCurrentVideoId, while the placementId argument is still passed
                // through unchanged.
                IUnityAdsExtendedListener listener = mListeners.get(mCurrentVideoId);
                if (listener != null) {
                    listener.onUnityAdsError(unityAdsError, placementId);
                }
            }
        }
    };

    public static void show(Activity activity, String videoId) {
        // The id is recorded before the show so that errors during playback can be routed.
        mCurrentVideoId = videoId;
        UnityAds.addListener(mListener);
        UnityAds.show(activity, videoId);
    }
}
