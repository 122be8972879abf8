package com.caltanix.sdk.shortlink.config;

import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * A short link to build: the request URL and the request parameters (mJsonObject).
 */
public abstract class CGShortLinkBaseConfig {
    public JsonObject mJsonObject = new JsonObject();
    protected String requestUrl;

    public String getRequestUrl() {
        return requestUrl;
    }

    /** The parameter names the request needs. */
    protected abstract String[] requiredKeys();

    /** Whether the URL and the required parameters are set; the missing names go into missing. */
    public boolean isAvailable(StringBuilder missing) {
        if (TextUtils.isEmpty(requestUrl)) {
            missing.append("request_url ");
        }
        for (String key : requiredKeys()) {
            // A required key holding a JSON object or array throws from getAsString instead of
            // counting as missing.
            if (!mJsonObject.has(key) || TextUtils.isEmpty(mJsonObject.get(key).getAsString())) {
                missing.append(key).append(' ');
            }
        }
        // missing should be empty on entry; any text already in it makes the result false.
        return missing.length() == 0;
    }
}
