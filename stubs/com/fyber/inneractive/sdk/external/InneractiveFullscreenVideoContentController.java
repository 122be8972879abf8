package com.fyber.inneractive.sdk.external;

/** Plain stand-in for the Fyber Marketplace SDK (not served): only the members the project calls. */
public class InneractiveFullscreenVideoContentController {
    VideoContentListener listener;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }
}
