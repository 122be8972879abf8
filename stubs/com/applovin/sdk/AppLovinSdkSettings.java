package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();

    public AppLovinSdkSettings(Context context) {
    }

    /**
     * Ignored in this stub. The real SDK turns on verbose logging here.
     */
    public void setVerboseLogging(boolean enabled) {
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }
}
