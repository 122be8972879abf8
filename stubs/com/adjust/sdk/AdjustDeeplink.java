package com.adjust.sdk;

import android.net.Uri;

/** Part of the small Adjust replacement: a deep link the app was opened with. */
public class AdjustDeeplink {
    public AdjustDeeplink(Uri url) {
    }
}
