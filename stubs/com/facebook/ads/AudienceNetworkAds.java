package com.facebook.ads;

import android.content.Context;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt).
 */
public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
