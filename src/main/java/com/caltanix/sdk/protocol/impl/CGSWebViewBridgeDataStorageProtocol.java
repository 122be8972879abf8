/*
 * Save, read and remove operations for the page's key-value store; each takes the page's JSON
 * param text and may throw on bad input.
 */
package com.caltanix.sdk.protocol.impl;

import android.app.Activity;

import com.google.gson.JsonElement;

/** The page's key-value store. */
public interface CGSWebViewBridgeDataStorageProtocol {
    void saveKeyValuePairs(Activity activity, String param) throws Exception;

    JsonElement getKeyValuePairs(Activity activity, String param) throws Exception;

    void removeKeyValuePairs(Activity activity, String param) throws Exception;
}
