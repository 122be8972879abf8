/*
 * Stores the web_shop_payload object of a config, keyed by short link type, in a map that
 * synchronized guards.
 */
package com.caltanix.sdk.account.webshop;

import com.caltanix.sdk.shortlink.CGBuildShortLinkType;

import org.json.JSONObject;

/**
 * Keeps the web shop's payload settings from the account config ("web_shop_payload"), by link
 * type.
 */
public class CGWebShopManager {
    private static final CGWebShopManager instance = new CGWebShopManager();
    private final java.util.Map<CGBuildShortLinkType, JSONObject> payloadConfigs = new java.util.HashMap<>();

    public static CGWebShopManager getInstance() {
        return instance;
    }

    public synchronized void setPayloadConfig(JSONObject config, CGBuildShortLinkType type) {
        JSONObject payload = config.optJSONObject("web_shop_payload");
        // A config without the payload keeps the earlier entry for that type, and a new payload
        // replaces it.
        if (payload != null) {
            payloadConfigs.put(type, payload);
        }
    }
}
