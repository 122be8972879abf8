/*
 * Result callback of CGURLRequestUtils: the parsed JSON reply, or a CGError.
 */
package com.caltanix.sdk.internal;

import com.caltanix.sdk.CGError;

import org.json.JSONObject;

public interface URLRequestCallBack {
    void onSuccess(JSONObject response);

    void onFail(CGError error);
}
