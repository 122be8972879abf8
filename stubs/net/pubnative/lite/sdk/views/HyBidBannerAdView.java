package net.pubnative.lite.sdk.views;

import android.content.Context;

import standin.ads.StandInAds;

/**
 * Plain stand-in for PubNative HyBid (not served; the ad service is not rebuilt): a banner; a load
 * answers on the main thread with the stand-in bid, unless the zone has no fill (StandInAds).
 */
public class HyBidBannerAdView extends PNAdView {
    private Listener listener;
    private int bidPoints;

    public HyBidBannerAdView(Context context) {
        super(context);
    }

    public void load(final String zoneId, Listener l) {
        listener = l;
        StandInAds.post(() -> {
            if (listener == null) return;
            if (StandInAds.fills(zoneId)) {
                bidPoints = (int) Math.round(StandInAds.bidPrice * 1000);
                listener.onAdLoaded();
                listener.onAdImpression();
            } else {
                listener.onAdLoadFailed(new Exception("HyBid: no fill for zone " + zoneId));
            }
        });
    }

    /** The winning bid, in thousandths of a dollar CPM. */
    public int getBidPoints() {
        return bidPoints;
    }

    public void destroy() {
        listener = null;
    }
}
