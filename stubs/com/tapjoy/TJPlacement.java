package com.tapjoy;

import android.content.Context;

import standin.ads.StandInAds;

/** Plain stand-in for the Tapjoy SDK (not served): only the members the project calls. */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean available;
    private boolean ready;

    /**
     * The context is ignored.
     */
    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.name = placementName;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        videoListener = listener;
    }

    public void requestContent() {
        StandInAds.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "SDK not connected"));
                return;
            }
            available = StandInAds.fills(name);
            listener.onRequestSuccess(this);
            if (available) {
                ready = true;
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    /**
     * Unlike Tapjoy, this stub displays nothing: show, video start, video complete and dismiss all
     * fire at once.
     */
    public void showContent() {
        if (!ready) return;
        ready = false;
        available = false;
        StandInAds.post(() -> {
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
    }

    public String getName() {
        return name;
    }
}
