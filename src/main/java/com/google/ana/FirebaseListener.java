package com.google.ana;

import com.plugin.analytics.ThinkingData;

import lansavan.cd.sdk.base.OnCallBackListener;

import org.json.JSONObject;

/**
 * Sets Firebase's app instance id once as a ThinkingData user property.
 */
public class FirebaseListener implements OnCallBackListener {
    @Override
    public void onCallBack(String appInstanceId) {
        // A JSON failure drops the property silently. Being set once, a later id won't replace the
        // first.
        try {
            JSONObject value = new JSONObject();
            value.put("firebase_u_id", appInstanceId);
            ThinkingData.setOnceProperty(value);
        } catch (Exception ignored) {
        }
    }
}
