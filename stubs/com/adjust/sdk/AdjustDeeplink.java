package com.adjust.sdk;

import android.net.Uri;

/** Part of the small Adjust replacement: a deep link the app was opened with. */
public class AdjustDeeplink {
    private final Uri url;

    public AdjustDeeplink(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
