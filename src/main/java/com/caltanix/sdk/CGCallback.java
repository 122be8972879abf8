/*
 * Result of an SDK call: a JSON object on success, a CGError otherwise.
 */
package com.caltanix.sdk;

import org.json.JSONObject;

public interface CGCallback {
    void onSuccess(JSONObject result);

    void onError(CGError error);
}
