package com.caltanix.sdk.protocol.impl;

/** File work the host does for the page, in place of the web view's own. */
public interface CGSWebViewBridgeFileOperationProtocol {
    void getWebViewStorageRootPathWithResponseCallback(CGSWVJBResponseCallback callback);

    void getImageFromAlbumWithResponseCallback(CGSWVJBResponseCallback callback);

    void getFileFromAppWithResponseCallback(CGSWVJBResponseCallback callback);

    /**
     * The save and remove calls give the page no answer. Only the getters call back.
     */
    void savePhotoToAlbumWithParamString(String param);

    void removeDirectoryWithParamString(String param);
}
