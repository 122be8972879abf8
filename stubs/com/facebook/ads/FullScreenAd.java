package com.facebook.ads;

import standin.ads.StandInAds;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt): the load and show flow
 * its full-screen ads share; a load answers on the main thread, filled unless the placement has no
 * fill (StandInAds), and showing the ad opens, completes and closes it.
 */
abstract class FullScreenAd implements Ad {
    private final String placementId;
    AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    void load(AdListener l) {
        listener = l;
        StandInAds.post(() -> {
            if (destroyed || listener == null) return;
            if (StandInAds.fills(placementId)) {
                loaded = true;
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (!isAdLoaded()) return false;
        loaded = false;
        StandInAds.post(() -> {
            if (listener == null) return;
            listener.onLoggingImpression(this);
            shown();
        });
        return true;
    }

    abstract void shown();

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
