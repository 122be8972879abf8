/*
 * Requests, downloads and uploads the host runs for the page; each takes JSON param text and
 * reports its result through the callback.
 */
package com.caltanix.sdk.protocol.impl;

/** Network work the host does for the page. */
public interface CGSWebViewBridgeNetworkProtocol {
    void requestWithParamString(String param, CGSWVJBResponseCallback callback);

    void downloadFileWithParamString(String param, CGSWVJBResponseCallback callback);

    void downloadImageToAlbumWithParamString(String param, CGSWVJBResponseCallback callback);

    void uploadFileWithParamString(String param, CGSWVJBResponseCallback callback);
}
