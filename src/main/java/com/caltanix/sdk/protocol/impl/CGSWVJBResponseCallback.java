/*
 * Answers an asynchronous bridge call with JSON data or a failure message.
 */
package com.caltanix.sdk.protocol.impl;

import com.google.gson.JsonElement;

public interface CGSWVJBResponseCallback {
    void success(JsonElement data);

    void fail(String msg);
}
