package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.ads.StandInAds;

/** Plain stand-in for AppLovin MAX (not served): only the members the project calls. Listener methods are default no-ops, so the older int-code and newer callers both fit. A rewarded ad whose unit a test put in StandInAds.CLOSED_EARLY is closed before its end and gives no reward. */
public class MaxRewardedAd extends StandInMaxAd {
    private static final Map<String, MaxRewardedAd> instances = new ConcurrentHashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    @Override
    void watched() {
        if (!(listener instanceof MaxRewardedAdListener)) return;
        MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
        rewarded.onRewardedVideoStarted(this);
        if (StandInAds.CLOSED_EARLY.contains(adUnitId)) return;
        rewarded.onRewardedVideoCompleted(this);
        rewarded.onUserRewarded(this, new MaxReward() {
        });
    }
}
