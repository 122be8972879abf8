package com.chartboost.heliumsdk.ad;

/** Plain stand-in for the Chartboost Helium SDK (not served): only the members the project calls. */
public class HeliumInterstitialAd extends HeliumFullscreenAd {
    public HeliumInterstitialAd(String placementName, HeliumInterstitialAdListener listener) {
        super(placementName, listener);
    }
}
