package com.facebook.ads;

import android.content.Context;

import java.util.Collection;

/**
 * Plain stand-in for Facebook Audience Network (not served; the ad service is not rebuilt).
 */
public class AdSettings {
    /**
     * These calls store nothing here; the real class applies each setting.
     */
    public static void addTestDevices(Collection<String> devices) {
    }

    public static void setDataProcessingOptions(String[] options) {
    }

    public static void turnOnSDKDebugger(Context context) {
    }
}
