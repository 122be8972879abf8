package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import standin.ads.StandInAds;

/** Plain stand-in for AppLovin MAX (not served): the load and show flow its ad classes share. Failures reach both the older int-code and the newer MaxError callbacks. */
abstract class StandInMaxAd implements MaxAd {
    static final int NO_FILL = 204;
    static final int AD_NOT_READY = -24;

    final String adUnitId;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private boolean ready;

    StandInMaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin stand-in";
    }

    /** Revenue of one impression in USD, as MAX reports it (the bid CPM / 1000). */
    @Override
    public double getRevenue() {
        return StandInAds.bidPrice / 1000;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /**
     * Ignored in this stub; MAX passes local extra parameters on to the ad networks.
     */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (listener == null) return;
            if (StandInAds.fills(adUnitId)) {
                ready = true;
                listener.onAdLoaded(this);
            } else {
                listener.onAdLoadFailed(adUnitId, NO_FILL);
                listener.onAdLoadFailed(adUnitId, new Error(NO_FILL, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            StandInAds.post(() -> {
                if (listener == null) return;
                listener.onAdDisplayFailed(this, AD_NOT_READY);
                listener.onAdDisplayFailed(this, new Error(AD_NOT_READY, "Ad not ready"));
            });
            return;
        }
        ready = false;
        StandInAds.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed(this);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(this);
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

    static class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getAdLoadFailureInfo() {
            return message;
        }

        @Override
        public int getMediatedNetworkErrorCode() {
            // Fixed values in this stub, as no mediated network sits behind it.
            return 0;
        }

        @Override
        public String getMediatedNetworkErrorMessage() {
            return "";
        }
    }
}
