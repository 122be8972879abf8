package com.chartboost.heliumsdk.ad;

/** Plain stand-in for the Chartboost Helium SDK (not served): only the members the project calls. */
public interface HeliumInterstitialAdListener extends HeliumAdListener {
}
