package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Plain stand-in for the Pangle (TT) ad SDK (not served): only the members the project calls. */
public final class TTAdSdk {
    private static volatile TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return MANAGER;
    }

    public static boolean isInitSuccess() {
        // Any non-empty app id counts as success. No server check is made.
        return config != null && config.getAppId() != null && !config.getAppId().isEmpty();
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
