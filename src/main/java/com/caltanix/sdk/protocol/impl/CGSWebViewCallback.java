/*
 * Result of a bridge call: JSON data on success, or a CGSWebError on failure.
 */
package com.caltanix.sdk.protocol.impl;

import com.caltanix.sdk.webviewutil.CGSWebError;
import com.google.gson.JsonElement;

public interface CGSWebViewCallback {
    void success(JsonElement data);

    void fail(CGSWebError error);
}
