package com.brandio.ads.listeners;

import com.brandio.ads.ads.Ad;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public interface AdEventListener {
    void onShown(Ad ad);

    void onFailedToShow(Ad ad);

    void onClicked(Ad ad);

    void onClosed(Ad ad);

    void onAdCompleted(Ad ad);
}
