package com.caltanix.sdk.internal;

import org.json.JSONObject;

/** The result code of a server reply. */
public class ParsingDataUtil {
    /**
     * The body's own code ("status", else "code"; 1 is success), or the HTTP status when the body
     * is not a JSON object or holds neither.
     */
    public static int getErrorCode(String body, int httpStatus) {
        try {
            JSONObject json = new JSONObject(body);
            // status takes precedence over code. A null or empty body, or a value that is not a
            // number, ends up in the catch and falls back to httpStatus.
            if (json.has("status")) return json.getInt("status");
            if (json.has("code")) return json.getInt("code");
        } catch (Exception ignored) {
            // not a JSON object with a numeric code
        }
        return httpStatus;
    }
}
