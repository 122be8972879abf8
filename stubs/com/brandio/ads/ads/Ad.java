package com.brandio.ads.ads;

import android.app.Activity;

import com.brandio.ads.listeners.AdEventListener;

import standin.ads.StandInAds;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public class Ad {
    private final boolean rewarded;
    private boolean loaded = true;
    private AdEventListener listener;

    public Ad(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isRewardedVideo() {
        return rewarded;
    }

    public void setEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing appears in this stub; it just reports shown, completed and closed, never a click or
     * failure.
     */
    public void showAd(Activity activity) {
        if (!loaded) return;
        loaded = false;
        StandInAds.post(() -> {
            if (listener == null) return;
            listener.onShown(this);
            listener.onAdCompleted(this);
            listener.onClosed(this);
        });
    }
}
