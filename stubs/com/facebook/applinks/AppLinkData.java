package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * Plain stand-in for Facebook's app-links library (not served): Facebook's server knows the
 * deferred link of an install from an ad click; here there is one only when a test's own call
 * (setDeferredAppLinkData) gives it, and the handler gets null otherwise.
 */
public class AppLinkData {
    private static Uri deferredTargetUri;
    private Uri targetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void setDeferredAppLinkData(Uri targetUri) {
        deferredTargetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        AppLinkData data = null;
        if (deferredTargetUri != null) {
            data = new AppLinkData();
            data.targetUri = deferredTargetUri;
        }
        handler.onDeferredAppLinkDataFetched(data);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
