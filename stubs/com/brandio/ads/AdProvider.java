package com.brandio.ads;

import com.brandio.ads.ads.Ad;
import com.brandio.ads.exceptions.DioSdkException;
import com.brandio.ads.listeners.AdLoadListener;

import standin.ads.StandInAds;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public class AdProvider {
    private final String placementId;
    private AdLoadListener listener;

    AdProvider(String placementId) {
        this.placementId = placementId;
    }

    public void setAdLoadListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd() throws DioSdkException {
        if (listener == null) throw new DioSdkException("No AdLoadListener set");
        // Every load succeeds in this stub; onFailedToLoad is never called.
        StandInAds.post(() -> listener.onLoaded(new Ad(StandInAds.REWARDED.contains(placementId))));
    }
}
