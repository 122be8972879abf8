package com.chartboost.heliumsdk.ad;

import java.util.HashMap;

import standin.ads.StandInAds;

/** Plain stand-in for the Chartboost Helium SDK (not served): the load/bid/show flow its full-screen ads share. */
abstract class HeliumFullscreenAd {
    final String placementName;
    private final HeliumAdListener listener;
    private boolean ready;

    HeliumFullscreenAd(String placementName, HeliumAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public boolean load() {
        StandInAds.post(() -> {
            if (StandInAds.fills(placementName)) {
                HashMap<String, String> bid = new HashMap<>();
                // The bid price comes from a local value, not from an auction.
                bid.put("price", String.valueOf(StandInAds.bidPrice));
                listener.didReceiveWinningBid(placementName, bid);
                ready = true;
                listener.didCache(placementName, null);
            } else {
                listener.didCache(placementName, new HeliumAdError("no fill", HeliumAdError.NO_FILL));
            }
        });
        return true;
    }

    public boolean readyToShow() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        StandInAds.post(() -> {
            listener.didShow(placementName, null);
            rewarded();
            listener.didClose(placementName, null);
        });
    }

    void rewarded() {
    }
}
