package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.DataUseConsent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.ads.StandInAds;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public class Chartboost {
    private static ChartboostDelegate delegate;
    private static final Set<String> cachedInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> cachedRewarded = ConcurrentHashMap.newKeySet();

    /**
     * Consent is ignored in this stub; the real SDK records it for its ad requests.
     */
    public static void addDataUseConsent(Context context, DataUseConsent consent) {
    }

    /**
     * Does nothing in this stub, unlike the real SDK, which starts with the app ID and signature.
     */
    public static void startWithAppId(Context context, String appId, String appSignature) {
    }

    /**
     * Ignored here, so nothing is cached unless cacheInterstitial or cacheRewardedVideo is called.
     */
    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        StandInAds.post(() -> {
            if (delegate == null) return;
            if (StandInAds.fills(location)) {
                cachedInterstitials.add(location);
                delegate.didCacheInterstitial(location);
            } else {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static void showInterstitial(final String location) {
        if (!cachedInterstitials.remove(location)) return;
        StandInAds.post(() -> {
            if (delegate == null) return;
            delegate.didDisplayInterstitial(location);
            delegate.didCloseInterstitial(location);
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedRewarded.contains(location);
    }

    public static void cacheRewardedVideo(final String location) {
        StandInAds.post(() -> {
            if (delegate == null) return;
            if (StandInAds.fills(location)) {
                cachedRewarded.add(location);
                delegate.didCacheRewardedVideo(location);
            } else {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        if (!cachedRewarded.remove(location)) return;
        StandInAds.post(() -> {
            if (delegate == null) return;
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didCloseRewardedVideo(location);
            delegate.didDismissRewardedVideo(location);
        });
    }
}
