package com.adjust.sdk;

import android.content.Context;

/**
 * Part of the small Adjust replacement: the context the SDK starts with (nothing is sent, so the
 * app token and environment are not kept).
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context.getApplicationContext();
    }
}
