package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Plain stand-in for Facebook Audience Network (not served; the ad service is not rebuilt).
 */
public class AdSettings {
    public static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevice(String device) {
        testDevices.add(device);
    }

    public static void addTestDevices(Collection<String> devices) {
        testDevices.addAll(devices);
    }

    public static void setDataProcessingOptions(String[] options) {
    }

    public static void turnOnSDKDebugger(Context context) {
    }
}
