package com.brandio.ads;

import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.listeners.AdRequestListener;

import standin.ads.StandInAds;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public class AdRequest {
    private final String placementId;
    private AdRequestListener listener;

    AdRequest(String placementId) {
        this.placementId = placementId;
    }

    public void setAdRequestListener(AdRequestListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        StandInAds.post(() -> {
            if (listener == null) return;
            // Fill is decided locally, not by an ad server.
            if (StandInAds.fills(placementId)) listener.onAdReceived(new AdProvider(placementId));
            else listener.onNoAds(new DIOError(DIOError.ErrorCode.NoFill, "no ads"));
        });
    }
}
