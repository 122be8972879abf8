package com.brandio.ads.listeners;

import com.brandio.ads.exceptions.DIOError;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public interface SdkInitListener {
    void onInit();

    void onInitError(DIOError error);
}
