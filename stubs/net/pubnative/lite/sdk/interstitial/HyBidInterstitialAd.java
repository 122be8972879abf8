package net.pubnative.lite.sdk.interstitial;

import android.app.Activity;

import standin.ads.StandInAds;

/**
 * Plain stand-in for PubNative HyBid (not served; the ad service is not rebuilt): a load answers on
 * the main thread with the stand-in bid, unless the zone has no fill (StandInAds); showing the ad
 * shows and dismisses it.
 */
public class HyBidInterstitialAd {
    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialDismissed();

        void onInterstitialClick();
    }

    private final String zoneId;
    private Listener listener;
    private boolean ready;
    private int bidPoints;

    public HyBidInterstitialAd(Activity activity, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void load() {
        StandInAds.post(() -> {
            if (listener == null) return;
            if (StandInAds.fills(zoneId)) {
                ready = true;
                bidPoints = (int) Math.round(StandInAds.bidPrice * 1000);
                listener.onInterstitialLoaded();
            } else {
                listener.onInterstitialLoadFailed(new Exception("HyBid: no fill for zone " + zoneId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** The winning bid, in thousandths of a dollar CPM. */
    public int getBidPoints() {
        return bidPoints;
    }

    /**
     * Here impression and dismissal follow at once with nothing on screen, unlike HyBid, which
     * shows a full-screen ad.
     */
    public boolean show() {
        if (!ready) return false;
        ready = false;
        StandInAds.post(() -> {
            if (listener == null) return;
            listener.onInterstitialImpression();
            listener.onInterstitialDismissed();
        });
        return true;
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
