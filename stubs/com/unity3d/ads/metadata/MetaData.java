package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for the Unity Ads SDK (not served; not the engine): only the members the project calls. */
public class MetaData {
    private final Map<String, Object> values = new HashMap<>();
    private static final Map<String, Object> committed = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        committed.putAll(values);
    }
}
