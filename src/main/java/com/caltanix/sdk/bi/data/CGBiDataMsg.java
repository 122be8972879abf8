/*
 * Builds a fresh Gson object of shared BI properties on each call, so a caller can add its own
 * fields without touching other records. Each value is read at call time from CGBi,
 * ContextConstantUtils, CGSDKBiSession, CGSPrivacyDataManager and DeviceUtils.
 */
package com.caltanix.sdk.bi.data;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.bi.CGSDKBiSession;
import com.caltanix.sdk.suiteproxy.CGSPrivacyDataManager;
import com.caltanix.sdk.utils.DeviceUtils;
import com.google.gson.JsonObject;

/**
 * The properties every BI record carries: app, game, user, session and device. Device ids go
 * through CGSPrivacyDataManager, so minor-privacy gating applies to them.
 */
public class CGBiDataMsg {
    public static JsonObject getBiProperties() {
        JsonObject properties = new JsonObject();
        properties.addProperty("app_tag", CGBi.getAppTag());
        properties.addProperty("data_version", CGBi.getDataVersion());
        properties.addProperty("game_id", ContextConstantUtils.getGameId());
        properties.addProperty("sdk_version", ContextConstantUtils.getSdkVersion());
        properties.addProperty("fpid", ContextConstantUtils.getUserId());
        // The session id stays null until one is set, and Gson's addProperty stores a null String
        // as JSON null, so the key is still present in the record.
        properties.addProperty("session_id", CGSDKBiSession.getSessionId());
        properties.addProperty("android_id", CGSPrivacyDataManager.getInstance().getAndroidID());
        properties.addProperty("device", CGSPrivacyDataManager.getInstance().getDeviceName());
        properties.addProperty("os_version", DeviceUtils.getOsVersion());
        // The advertising id comes from the CGBi instance, so that instance must exist before
        // records are built.
        properties.addProperty("gaid", CGBi.getInstance().getGooglePlayAdId());
        return properties;
    }
}
