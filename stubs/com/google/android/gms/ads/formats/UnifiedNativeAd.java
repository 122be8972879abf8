package com.google.android.gms.ads.formats;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt):
 * a loaded native ad; performClick reports the click to the loader's listener.
 */
public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final String adUnitId;
    private final AdListener listener;

    public UnifiedNativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * Ad unit id here; the real ad gives the advertiser's headline.
     */
    public String getHeadline() {
        return adUnitId;
    }

    public String getBody() {
        return "";
    }

    public NativeAd.Image getIcon() {
        return NativeAd.placeholder();
    }

    public String getCallToAction() {
        return "Open";
    }

    public void performClick(Bundle clickData) {
        if (listener != null) {
            listener.onAdClicked();
            listener.onAdLeftApplication();
        }
    }

    public void destroy() {
    }
}
