package com.caltanix.sdk.bi;

import org.json.JSONObject;

/**
 * Where BI records go: the upload endpoint, the BI app id (tag) and the key that signs uploads.
 */
public class CGBiConfig {
    private final String appid;
    private final String appkey;
    private final String endpoint;

    public CGBiConfig(JSONObject config) {
        // A missing appid or appkey becomes "".
        appid = config.optString("appid");
        appkey = config.optString("appkey");
        // endpoint is null, not "", when the config lacks it.
        endpoint = config.optString("endpoint", null);
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
