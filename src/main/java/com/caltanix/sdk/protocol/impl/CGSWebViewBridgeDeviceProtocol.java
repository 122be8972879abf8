package com.caltanix.sdk.protocol.impl;

import android.app.Activity;

import com.caltanix.sdk.webviewutil.CGSWebError;
import com.google.gson.JsonObject;

/** Device facts and device actions the page may ask for. */
public interface CGSWebViewBridgeDeviceProtocol {
    /**
     * Both queries return their answer directly, with no callback. For the open calls, a non-null
     * CGWebError means the app or browser did not open.
     */
    JsonObject getDeviceInfoWithResponseCallback(Activity activity);

    JsonObject getScreenStateWithResponseCallback(Activity activity);

    /** null when the app opened. */
    CGSWebError openAppWithJSONParam(Activity activity, String param);

    /** null when the browser opened. */
    CGSWebError openWebBrowserWithJSONParam(Activity activity, String param);
}
