package com.brandio.ads.listeners;

import com.brandio.ads.AdProvider;
import com.brandio.ads.exceptions.DIOError;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public interface AdRequestListener {
    void onAdReceived(AdProvider adProvider);

    void onNoAds(DIOError error);
}
