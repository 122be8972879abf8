package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

import standin.ads.StandInAds;

/** Plain stand-in for the Tapjoy SDK (not served): only the members the project calls. */
public class Tapjoy {
    private static volatile boolean connected;
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();

    /**
     * Unlike Tapjoy, no server is contacted: success rests only on a non-empty key, and the flags
     * are ignored.
     */
    public static boolean connect(Context context, final String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        StandInAds.post(() -> {
            connected = sdkKey != null && !sdkKey.isEmpty();
            if (connected) listener.onConnectSuccess();
            else listener.onConnectFailure();
        });
        return true;
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void setDebugEnabled(boolean enable) {
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
