/*
 * Holds IronSource demand-only setup for the whole process: initSDK() initializes the rewarded
 * video and interstitial units once, sets consent, and installs one SDK-wide listener of each
 * type. These listeners forward each callback to the listener registered in a static map under the
 * instance id string the SDK passes in. Ad views register through addInterstitialListener and
 * addRewardVideoListener, and callbacks for ids with no entry are dropped. onResume and onPause
 * forward lifecycle events but skip calls too close to the previous one, and onDestroy() clears
 * the flag and both maps so the next initSDK() sets everything up again.
 */
package com.evreNix.view.adView;

import android.app.Activity;

import com.custom.policy.Policy;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.calbetor.lib.base.Tools;

import java.util.HashMap;

public class IronSourceHelper {

    private static volatile boolean mInited = false;
    /**
     * Times in milliseconds of the last forwarded resume and pause; starting at 0, the first call
     * always passes the check.
     */
    private static long mResumeLastTime = 0;
    private static long mPauseLastTime = 0;


    static boolean support() {
        return Tools.canGetClass("com.ironsource.mediationsdk.IronSource");
    }

    static synchronized void initSDK(Activity activity, String appK) {
        if (!mInited) {
            IronSource.initISDemandOnly(activity, appK, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
            mInited = true;
            // The maps are first created here, so adding a listener before initSDK hits a null
            // map.
            mRewardViewListenerMap = new HashMap<>(2);
            mInterstitialListenerMap = new HashMap<>(2);
            // Consent comes from Policy.personalAds() and is set after the demand-only init call.
            IronSource.setConsent(Policy.personalAds());
            // Each callback looks up its instance id in mInterstitialListenerMap at call time, so
            // listeners added after initSDK still receive events.
            IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {
                @Override
                public void onInterstitialAdReady(String s) {
                    if (mInterstitialListenerMap.containsKey(s)) {
                        mInterstitialListenerMap.get(s).onInterstitialAdReady(s);
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(String s, IronSourceError ironSourceError) {
                    if (mInterstitialListenerMap.containsKey(s)) {
                        mInterstitialListenerMap.get(s).onInterstitialAdLoadFailed(s, ironSourceError);
                    }
                }

                @Override
                public void onInterstitialAdOpened(String s) {
                    if (mInterstitialListenerMap.containsKey(s)) {
                        mInterstitialListenerMap.get(s).onInterstitialAdOpened(s);
                    }
                }

                @Override
                public void onInterstitialAdClosed(String s) {
                    if (mInterstitialListenerMap.containsKey(s)) {
                        mInterstitialListenerMap.get(s).onInterstitialAdClosed(s);
                    }
                }

                @Override
                public void onInterstitialAdShowFailed(String s, IronSourceError ironSourceError) {
                    if (mInterstitialListenerMap.containsKey(s)) {
                        mInterstitialListenerMap.get(s).onInterstitialAdShowFailed(s, ironSourceError);
                    }
                }

                @Override
                public void onInterstitialAdClicked(String s) {
                    if (mInterstitialListenerMap.containsKey(s)) {
                        mInterstitialListenerMap.get(s).onInterstitialAdClicked(s);
                    }
                }
            });
            // Works like the interstitial dispatcher but reads mRewardViewListenerMap, including
            // the reward and click callbacks.
            IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened(String s) {
                    if (mRewardViewListenerMap.containsKey(s)) {
                        mRewardViewListenerMap.get(s).onRewardedVideoAdOpened(s);
                    }
                }

                @Override
                public void onRewardedVideoAdLoadSuccess(String s) {
                    if (mRewardViewListenerMap.containsKey(s)) {
                        mRewardViewListenerMap.get(s).onRewardedVideoAdLoadSuccess(s);
                    }
                }

                @Override
                public void onRewardedVideoAdLoadFailed(String s, IronSourceError ironSourceError) {
                    if (mRewardViewListenerMap.containsKey(s)) {
                        mRewardViewListenerMap.get(s).onRewardedVideoAdLoadFailed(s, ironSourceError);
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(String s) {
                    if (mRewardViewListenerMap.containsKey(s)) {
                        mRewardViewListenerMap.get(s).onRewardedVideoAdClosed(s);
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String s) {
                    if (mRewardViewListenerMap.containsKey(s)) {
                        mRewardViewListenerMap.get(s).onRewardedVideoAdRewarded(s);
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(String s, IronSourceError ironSourceError) {
                    if (mRewardViewListenerMap.containsKey(s)) {
                        mRewardViewListenerMap.get(s).onRewardedVideoAdShowFailed(s, ironSourceError);
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(String s) {
                    if (mRewardViewListenerMap.containsKey(s)) {
                        mRewardViewListenerMap.get(s).onRewardedVideoAdClicked(s);
                    }
                }
            });
        }
    }

    static synchronized void onResume(Activity activity) {
        long time = System.currentTimeMillis();
        // Example: a resume at 1000 ms is forwarded, one at 1005 ms is skipped because 5 is not
        // more than 10, and one at 1011 ms is forwarded; a gap of exactly 10 ms is also skipped.
        if (time - mResumeLastTime > 10) {
            IronSource.onResume(activity);
            mResumeLastTime = time;
        }
    }

    static synchronized void onPause(Activity activity) {
        long time = System.currentTimeMillis();
        // Pause keeps its own timestamp, so a resume does not suppress a nearby pause, and the
        // reverse.
        if (time - mPauseLastTime > 10) {
            IronSource.onPause(activity);
            mPauseLastTime = time;
        }
    }

    static synchronized void onDestroy() {
        mInited = false;
        // The null checks let onDestroy() run before any initSDK(); the dispatchers read the
        // static fields when each callback arrives, so they see the new empty maps.
        if (mRewardViewListenerMap != null) {
            mRewardViewListenerMap.clear();
            mRewardViewListenerMap = new HashMap<>(2);
        }
        if (mInterstitialListenerMap != null) {
            mInterstitialListenerMap.clear();
            mInterstitialListenerMap = new HashMap<>(2);
        }
    }

    /**
     * Keyed by the instance id string that IronSource passes to every demand-only callback.
     */
    static HashMap<String, ISDemandOnlyRewardedVideoListener> mRewardViewListenerMap;
    static HashMap<String, ISDemandOnlyInterstitialListener> mInterstitialListenerMap;

    static synchronized void addInterstitialListener(String key, ISDemandOnlyInterstitialListener listener) {
        // The first listener for a key is kept; a later add with the same key is ignored until
        // onDestroy() empties the map.
        if (!mInterstitialListenerMap.containsKey(key)) {
            mInterstitialListenerMap.put(key, listener);
        }
    }

    static synchronized void addRewardVideoListener(String key, ISDemandOnlyRewardedVideoListener listener) {
        if (!mRewardViewListenerMap.containsKey(key)) {
            mRewardViewListenerMap.put(key, listener);
        }
    }
}
