package com.caltanix.sdk.webview;

/** Native side of one bridge call from the page. */
public interface BridgeHandler {
    /**
     * BridgeWebView calls this on the main thread. Answer through function, possibly later.
     */
    void handler(String data, CallBackFunction function);
}
