/*
 * Holds MoPub state shared by all MoPub ad views. init sets up the SDK once, until onDestroy
 * clears the flag. It also installs one global rewarded-video listener that forwards each callback
 * to the listener stored for that ad unit id in mListeners. setRewardListener fills that map, and
 * init clears it first, so registrations made before the first init are lost. refreshUserConsent
 * grants or revokes consent and is called right before ad loads.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;

import com.custom.policy.Policy;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MopubHelper {

    /**
     * Set to true before the UI-thread setup has run, so a second call returns even while SDK
     * setup is still pending.
     */
    private static volatile boolean mInited = false;
    private static MoPubRewardedVideoListener mRewardedVideoListener = null;

    /**
     * Maps an ad unit id to its view's listener; callbacks for ids without an entry are dropped.
     */
    static Map<String, MoPubRewardedVideoListener> mListeners = new HashMap<>(2);

    /**
     * The method is synchronized and checks the flag, so two concurrent first calls cannot both
     * run the setup.
     */
    public static synchronized void init(final Activity activity, final String adid) {
        if (mInited) {
            return;
        }
        mListeners.clear();
        mInited = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id of whichever view calls init first becomes the ad unit id in the SDK
                // configuration.
                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adid);
                MoPub.initializeSdk(activity, builder.build(), null);
                MoPub.onCreate(activity);

                // One global listener serves every rewarded-video ad unit; each method looks up
                // the target by adUnitId and skips the call when no listener is stored.
                MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                    @Override
                    public void onRewardedVideoLoadSuccess(String adUnitId) {
                        MoPubRewardedVideoListener l = mListeners.get(adUnitId);
                        if (l != null) {
                            l.onRewardedVideoLoadSuccess(adUnitId);
                        }
                    }

                    @Override
                    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                        MoPubRewardedVideoListener l = mListeners.get(adUnitId);
                        if (l != null) {
                            l.onRewardedVideoLoadFailure(adUnitId, errorCode);
                        }
                    }
                    @Override
                    public void onRewardedVideoStarted(String adUnitId) {
                        MoPubRewardedVideoListener l = mListeners.get(adUnitId);
                        if (l != null) {
                            l.onRewardedVideoStarted(adUnitId);
                        }
                    }

                    @Override
                    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                        MoPubRewardedVideoListener l = mListeners.get(adUnitId);
                        if (l != null) {
                            l.onRewardedVideoPlaybackError(adUnitId, errorCode);
                        }
                    }

                    @Override
                    public void onRewardedVideoClicked(String adUnitId) {
                        MoPubRewardedVideoListener l = mListeners.get(adUnitId);
                        if (l != null) {
                            l.onRewardedVideoClicked(adUnitId);
                        }
                    }

                    @Override
                    public void onRewardedVideoClosed(String adUnitId) {
                        MoPubRewardedVideoListener l = mListeners.get(adUnitId);
                        if (l != null) {
                            l.onRewardedVideoClosed(adUnitId);
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                        // The completion callback carries a set of ids; each registered listener
                        // in the set receives the whole set, not only its own id.
                        for (String adUnitId:adUnitIds){
                            MoPubRewardedVideoListener l = mListeners.get(adUnitId);
                            if (l != null) {
                                l.onRewardedVideoCompleted(adUnitIds, reward);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Clearing the flag makes the next init run the SDK setup again, and clearing the map means
     * views must register again.
     */
    static void onDestroy() {
        mInited = false;
        mRewardedVideoListener = null;
        mListeners.clear();
    }

    static void refreshUserConsent() {
        final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        // Any exception inside, including a NullPointerException from a null manager, is swallowed
        // and consent stays as it was.
        try {
            // Revoke consent only where GDPR applies and personal ads are off.
            if (personalInformationManager.gdprApplies() && !Policy.personalAds()) {
                personalInformationManager.revokeConsent();
            } else {
                personalInformationManager.grantConsent();
            }
        } catch (Exception e) {
            // no op
        }
    }

    static void setRewardListener(String adid,MoPubRewardedVideoListener listener) {
        // Null listeners, empty ids and ids already present are ignored, so the first listener
        // registered for an id stays until onDestroy.
        if (listener != null && !TextUtils.isEmpty(adid) && !mListeners.containsKey(adid)) {
            mListeners.put(adid, listener);
        }
    }
}
