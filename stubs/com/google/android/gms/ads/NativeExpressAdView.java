package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt):
 * a load answers on the main thread, loaded unless the unit has no fill (StandInAds); a click reports
 * onAdClicked and onAdLeftApplication.
 */
public class NativeExpressAdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;

    public NativeExpressAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
                listener.onAdLeftApplication();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StandInAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (StandInAds.fills(adUnitId)) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(LoadAdError.ERROR_CODE_NO_FILL);
                listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
