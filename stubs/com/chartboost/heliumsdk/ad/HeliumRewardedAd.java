package com.chartboost.heliumsdk.ad;

/** Plain stand-in for the Chartboost Helium SDK (not served): only the members the project calls. */
public class HeliumRewardedAd extends HeliumFullscreenAd {
    private final HeliumRewardedAdListener listener;

    public HeliumRewardedAd(String placementName, HeliumRewardedAdListener listener) {
        super(placementName, listener);
        this.listener = listener;
    }

    @Override
    void rewarded() {
        listener.didReceiveReward(placementName, "1");
    }
}
