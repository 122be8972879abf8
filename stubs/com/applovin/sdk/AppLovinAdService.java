package com.applovin.sdk;

import standin.ads.StandInAds;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public class AppLovinAdService {
    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        StandInAds.post(() -> {
            if (StandInAds.fills(zoneId)) listener.adReceived(new AppLovinAd() { });
            else listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
        });
    }
}
