/*
 * Read-only view of the "rum" config object. Most getters use optString, so a missing key gives an
 * empty string, and trace_anr defaults to false.
 */
package com.caltanix.sdk.rum;

import org.json.JSONObject;

/** The "rum" section of the SDK config: upload endpoint and the app ids and keys per channel. */
public class RumConfig {
    private final JSONObject config;

    public RumConfig(JSONObject config) {
        this.config = config;
    }

    public String getRumEndpoint() {
        // Only the endpoint tells absence apart: a missing key gives null, while a present empty
        // value gives "".
        return config.has("endpoint") ? config.optString("endpoint") : null;
    }

    public String getRumAppid() {
        return config.optString("app_id");
    }

    public String getRumAppkey() {
        return config.optString("app_key");
    }

    public String getPaymentAppId() {
        return config.optString("payment_app_id");
    }

    public String getPaymentAppKey() {
        return config.optString("payment_app_key");
    }

    public String getAnrAppId() {
        return config.optString("anr_app_id");
    }

    public String getAnrAppKey() {
        return config.optString("anr_app_key");
    }

    public boolean traceAnrEnable() {
        return config.optBoolean("trace_anr", false);
    }
}
