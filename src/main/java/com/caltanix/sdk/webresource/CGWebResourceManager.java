package com.caltanix.sdk.webresource;

import com.caltanix.sdk.CGError;

/** Web apps (H5 bundles) shipped in the assets and updated from the publisher's CDN. */
public class CGWebResourceManager {

    public interface CGSWebResourceOnlineUpdateCallback {
        /** error is null when the app is up to date or was updated. */
        void OnWebResourceResult(String webAppName, CGError error);
    }

    /** The index.html to load: the downloaded version when there is one, else the one in the assets. */
    public static String getWebResourcePathWithWebAppName(String webAppName) {
        // Both calls go to the CGWRPeresenter singleton; this class keeps no state.
        return CGWRPeresenter.getInstance().getWebResourcePathWithWebAppName(webAppName);
    }

    public static void updateWebResourceWithWebAppName(String webAppName, CGSWebResourceOnlineUpdateCallback callback) {
        CGWRPeresenter.getInstance().updateWebResourceWithWebAppName(webAppName, callback);
    }
}
