package net.pubnative.lite.sdk.request;

import net.pubnative.lite.sdk.models.NativeAd;

import standin.ads.StandInAds;

/**
 * Plain stand-in for PubNative HyBid (an ad SDK, not rebuilt): a request answers on the main thread
 * with a native ad bidding StandInAds.bidPrice, unless the zone has no fill.
 */
public class HyBidNativeAdRequest {
    public interface RequestListener {
        void onRequestSuccess(NativeAd ad);

        void onRequestFail(Throwable throwable);
    }

    public void load(final String zoneId, final RequestListener listener) {
        StandInAds.post(() -> {
            if (StandInAds.fills(zoneId)) {
                listener.onRequestSuccess(new NativeAd(zoneId, (int) (StandInAds.bidPrice * 1000)));
            } else {
                listener.onRequestFail(new Exception("No fill"));
            }
        });
    }
}
