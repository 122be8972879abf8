package com.brandio.ads;

import com.brandio.ads.consent.CompliantState;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public class InitProperties {
    /**
     * Ignored in this stub. The real SDK applies the setting.
     */
    public void setChildCompliant(CompliantState state) {
    }
}
