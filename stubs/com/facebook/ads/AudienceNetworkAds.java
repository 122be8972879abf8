package com.facebook.ads;

import android.content.Context;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt).
 */
public class AudienceNetworkAds {
    /**
     * This does nothing here; the real call starts the SDK.
     */
    public static void initialize(Context context) {
    }
}
