package com.google.ana;

import android.content.Context;

import com.plugin.analytics.ThinkingData;

import lansavan.cd.sdk.base.OnCallBackListener;

import org.json.JSONObject;

/**
 * Keeps the advertising id for ThinkingData's events and sets it once as a user property.
 */
public class AdvertisingIdCallback implements OnCallBackListener {
    private final Context context;

    public AdvertisingIdCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCallBack(String id) {
        // A null id is kept as an empty string, so idfa is never null.
        ThinkingData.idfa = id == null ? "" : id;
        // If building the JSON fails, the property is dropped but idfa stays set.
        try {
            JSONObject value = new JSONObject();
            value.put("idfa", ThinkingData.idfa);
            ThinkingData.setOnceProperty(value);
        } catch (Exception ignored) {
        }
    }
}
