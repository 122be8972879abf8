package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

import standin.ads.StandInAds;

/** Plain stand-in for AppLovin MAX (not served): only the members the project calls. Listener methods are default no-ops, so the older int-code and newer callers both fit. */
public class MaxAdView extends FrameLayout implements MaxAd {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public double getRevenue() {
        return StandInAds.bidPrice / 1000;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (listener == null) return;
            if (StandInAds.fills(adUnitId)) {
                listener.onAdLoaded(this);
                listener.onAdDisplayed(this);
            } else {
                listener.onAdLoadFailed(adUnitId, StandInMaxAd.NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
