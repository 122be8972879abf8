package com.applovin.mediation;

/** Plain stand-in for AppLovin MAX (not served): only the members the project calls. Listener methods are default no-ops, so the older int-code and newer MaxError callers both fit. */
public interface MaxAdListener {
    default void onAdLoaded(MaxAd ad) {
    }

    default void onAdLoadFailed(String adUnitId, int errorCode) {
    }

    default void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    default void onAdDisplayed(MaxAd ad) {
    }

    default void onAdHidden(MaxAd ad) {
    }

    default void onAdClicked(MaxAd ad) {
    }

    default void onAdDisplayFailed(MaxAd ad, int errorCode) {
    }

    default void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }
}
