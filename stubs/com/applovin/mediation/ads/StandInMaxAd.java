package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import standin.ads.StandInAds;

/** Plain stand-in for AppLovin MAX (not served): the load and show flow its ad classes share. */
abstract class StandInMaxAd implements MaxAd {
    static final int NO_FILL = 204;
    static final int AD_NOT_READY = -24;

    final String adUnitId;
    MaxAdListener listener;
    private boolean ready;

    StandInMaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    /** Revenue of one impression in USD, as MAX reports it (the bid CPM / 1000). */
    @Override
    public double getRevenue() {
        return StandInAds.bidPrice / 1000;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (listener == null) return;
            if (StandInAds.fills(adUnitId)) {
                ready = true;
                listener.onAdLoaded(this);
            } else {
                listener.onAdLoadFailed(adUnitId, NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            StandInAds.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(this, AD_NOT_READY);
            });
            return;
        }
        ready = false;
        StandInAds.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed(this);
            watched();
            listener.onAdHidden(this);
        });
    }

    void watched() {
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
