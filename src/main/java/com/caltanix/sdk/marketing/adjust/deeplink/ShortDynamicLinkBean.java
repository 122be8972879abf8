package com.caltanix.sdk.marketing.adjust.deeplink;

import com.google.gson.Gson;

/**
 * What the game puts in a short link (read from its JSON with Gson): campaign fields, the payload
 * the receiver gets and the Adjust tracker codes. The scene says what the link is built for.
 */
public class ShortDynamicLinkBean {
    /**
     * Gson matches JSON keys to these field names, so renaming a field (such as
     * tracking_code_android) stops that key from being read.
     */
    private String campaign;
    private String adgroup;
    private String creative;
    private String payload;
    private String tracking_code_android;
    private String tracking_code_ios;
    private String scene;

    public static ShortDynamicLinkBean fromJson(String json) {
        // For null or empty input, Gson gives null rather than a bean, so callers must check the
        // result.
        return new Gson().fromJson(json, ShortDynamicLinkBean.class);
    }

    public String getCampaign() {
        return campaign;
    }

    public String getAdgroup() {
        return adgroup;
    }

    public String getCreative() {
        return creative;
    }

    public String getPayload() {
        return payload;
    }

    public String getTrackingCodeAndroid() {
        return tracking_code_android;
    }

    public String getTrackingCodeIOS() {
        return tracking_code_ios;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String toJsonString() {
        // By default Gson leaves out fields that are null, so unset fields are missing from the
        // output.
        return new Gson().toJson(this);
    }
}
