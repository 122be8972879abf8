package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * Plain stand-in for Facebook's app-links library (not served): there is never a deferred link, so
 * the handler gets null.
 */
public class AppLinkData {
    private Uri targetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
