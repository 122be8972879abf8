/*
 * Unlike ironSource, this stub fetches and displays no ad: a show fires opened then closed (and
 * rewarded, for video) at once, and every load or show failure carries the same code 509.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.ads.StandInAds;

/** Plain stand-in for the ironSource SDK (not served): only the members the project calls. */
public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewarded = ConcurrentHashMap.newKeySet();

    /**
     * The app key and ad units are ignored and no SDK setup happens, so loads work without this
     * call.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        StandInAds.post(() -> {
            if (interstitialListener == null) return;
            if (StandInAds.fills(instanceId)) {
                readyInterstitials.add(instanceId);
                interstitialListener.onInterstitialAdReady(instanceId);
            } else {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(509, "No ads to show"));
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final boolean ready = readyInterstitials.remove(instanceId);
        StandInAds.post(() -> {
            if (interstitialListener == null) return;
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                return;
            }
            interstitialListener.onInterstitialAdOpened(instanceId);
            interstitialListener.onInterstitialAdClosed(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        StandInAds.post(() -> {
            if (rewardedListener == null) return;
            if (StandInAds.fills(instanceId)) {
                readyRewarded.add(instanceId);
                rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
            } else {
                rewardedListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(509, "No ads to show"));
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final boolean ready = readyRewarded.remove(instanceId);
        StandInAds.post(() -> {
            if (rewardedListener == null) return;
            if (!ready) {
                rewardedListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                return;
            }
            rewardedListener.onRewardedVideoAdOpened(instanceId);
            rewardedListener.onRewardedVideoAdRewarded(instanceId);
            rewardedListener.onRewardedVideoAdClosed(instanceId);
        });
    }
}
