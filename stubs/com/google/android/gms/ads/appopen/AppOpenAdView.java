package com.google.android.gms.ads.appopen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt):
 * shows an app-open ad; tapping it closes the ad.
 */
public class AppOpenAdView extends FrameLayout {
    private AppOpenAd ad;
    private AppOpenAdPresentationCallback callback;

    public AppOpenAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (callback != null) {
                callback.onAppOpenAdClosed();
            }
        });
    }

    public void setAppOpenAd(AppOpenAd ad) {
        this.ad = ad;
    }

    public void setAppOpenAdPresentationCallback(AppOpenAdPresentationCallback callback) {
        this.callback = callback;
    }
}
