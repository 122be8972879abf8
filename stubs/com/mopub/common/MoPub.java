package com.mopub.common;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

import standin.ads.StandInAds;

/**
 * Plain stand-in for the MoPub SDK (not served; the ad service is not rebuilt).
 */
public class MoPub {
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    /**
     * The configuration and context are ignored, and the listener is always told that
     * initialisation finished, with no SDK setup.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        StandInAds.post(() -> {
            if (listener != null) listener.onInitializationFinished();
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
