package com.brandio.ads.consent;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public enum CompliantState {
    UNKNOWN, YES, NO
}
