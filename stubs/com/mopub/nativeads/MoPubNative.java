package com.mopub.nativeads;

import android.content.Context;

import standin.ads.StandInAds;

/**
 * Plain stand-in for the MoPub SDK (retired, not served; the ad service is not rebuilt): a request
 * answers on the main thread, loaded unless the unit has no fill (StandInAds).
 */
public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        StandInAds.post(() -> {
            if (StandInAds.fills(adUnitId) && renderer != null) {
                listener.onNativeLoad(new NativeAd(adUnitId, renderer));
            } else {
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    /**
     * Does nothing here, so an answer already posted still reaches the listener.
     */
    public void destroy() {
    }
}
