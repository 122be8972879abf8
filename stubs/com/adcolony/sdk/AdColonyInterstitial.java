/*
 * show plays no ad: it posts opened, a successful reward, then closed, all in one go.
 */
package com.adcolony.sdk;

import standin.ads.StandInAds;

/** Plain stand-in for the AdColony SDK (not served): only the members the project calls. */
public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;
    private boolean destroyed;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean show() {
        if (shown || destroyed) return false;
        shown = true;
        StandInAds.post(() -> {
            listener.onOpened(this);
            AdColonyRewardListener reward = AdColony.getRewardListener();
            if (reward != null) reward.onReward(new AdColonyReward(zoneId, true));
            listener.onClosed(this);
        });
        return true;
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }

    public String getZoneID() {
        return zoneId;
    }
}
