package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.ads.StandInAds;

/** Plain stand-in for the Pangle (TT) ad SDK (not served): only the members the project calls. */
public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) {
        listener = l;
    }

    /**
     * No video plays here; it reports show, complete and close, never skip or click.
     */
    public void showFullScreenVideoAd(Activity activity) {
        if (shown) return;
        shown = true;
        StandInAds.post(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
