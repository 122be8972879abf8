package com.applovin.sdk;

import android.content.Context;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    /**
     * Ignored here; the real SDK records the flag.
     */
    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
    }
}
