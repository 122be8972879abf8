package com.fyber.inneractive.sdk.external;

import android.content.Context;

/** Plain stand-in for the Fyber Marketplace SDK (not served): only the members the project calls. */
public class InneractiveAdManager {
    private static volatile boolean initialized;

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String appId) {
        initialized = appId != null && !appId.isEmpty();
    }

    public static void setGdprConsent(boolean consent) {
    }

    public static void setUSPrivacyString(String privacyString) {
    }

    public static void destroy() {
        initialized = false;
    }
}
