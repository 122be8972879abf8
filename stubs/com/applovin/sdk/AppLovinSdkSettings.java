package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public class AppLovinSdkSettings {
    private boolean verboseLogging;
    private List<String> testDeviceAdvertisingIds = new ArrayList<>();

    public AppLovinSdkSettings(Context context) {
    }

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = new ArrayList<>(ids);
    }
}
