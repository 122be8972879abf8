package com.caltanix.sdk.webview;

/** Receives the answer of a bridge call. */
public interface CallBackFunction {
    /**
     * Takes the answer of one bridge call as a single string.
     */
    void onCallBack(String data);
}
