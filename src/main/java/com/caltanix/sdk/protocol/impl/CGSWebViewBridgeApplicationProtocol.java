package com.caltanix.sdk.protocol.impl;

import com.google.gson.JsonObject;

/** App facts the host gives the page. */
public interface CGSWebViewBridgeApplicationProtocol {
    /**
     * The app facts are returned directly; no callback is involved.
     */
    JsonObject getAppInfoWithResponseCallback();
}
