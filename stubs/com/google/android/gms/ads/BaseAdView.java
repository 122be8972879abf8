package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt):
 * a banner view; a load answers on the main thread, loaded unless the unit has no fill (StandInAds).
 */
public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    protected void load() {
        StandInAds.post(() -> {
            if (listener == null) return;
            if (StandInAds.fills(adUnitId)) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }

    /**
     * Does nothing here; the SDK pauses and resumes refresh.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}
