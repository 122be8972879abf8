package com.chartboost.heliumsdk;

import android.content.Context;

import standin.ads.StandInAds;

/** Plain stand-in for the Chartboost Helium SDK (not served): only the members the project calls. */
public class HeliumSdk {
    public interface HeliumSdkListener {
        void didInitialize(Error error);
    }

    public static void start(Context context, String appId, String appSignature, final HeliumSdkListener listener) {
        // Always reports success, whatever the app id and signature.
        StandInAds.post(() -> listener.didInitialize(null));
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setSubjectToCoppa(boolean coppa) {
    }

    public static void setSubjectToGDPR(boolean gdpr) {
    }

    public static void setUserHasGivenConsent(boolean consent) {
    }
}
