package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Process-wide guard so the Pangle (TT) SDK is initialised once for every TT ad view.
 */
class TTAdHelper {
    private static volatile boolean mInited = false;

    /**
     * Synchronized so two views starting at once can't both call TTAdSdk.init. An empty appId
     * leaves mInited false, so a later call can still initialise.
     */
    static synchronized void doInit(Activity activity, String appId) {
        if (mInited || TextUtils.isEmpty(appId)) return;
        // The application context is passed, not the activity.
        TTAdSdk.init(activity.getApplicationContext(), new TTAdConfig.Builder().appId(appId).build());
        mInited = true;
    }

    /**
     * Clears the flag, so the next doInit initialises again.
     */
    static void onDestroy() {
        mInited = false;
    }
}
