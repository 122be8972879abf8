package com.applovin.mediation;

/** Plain stand-in for AppLovin MAX (not served): only the members the project calls. Listener methods are default no-ops, so the older int-code and newer callers both fit. */
public interface MaxRewardedAdListener extends MaxAdListener {
    default void onRewardedVideoStarted(MaxAd ad) {
    }

    default void onRewardedVideoCompleted(MaxAd ad) {
    }

    default void onUserRewarded(MaxAd ad, MaxReward reward) {
    }
}
