package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Small working replacement for the Adjust SDK (not served here). After initSdk the install has an
 * Adjust device id (adid), made once and kept in preferences. Nothing is sent anywhere, deep links
 * handed to processDeeplink included.
 */
public final class Adjust {
    private static AdjustConfig config;
    private static String adid;

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        SharedPreferences prefs = adjustConfig.context.getSharedPreferences("adjust_standin", Context.MODE_PRIVATE);
        adid = prefs.getString("adid", null);
        if (adid == null) {
            // Made on the device; real Adjust gets the adid from its servers.
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
    }

    /** The adid arrives on the main thread; null before initSdk. */
    public static void getAdid(final OnAdidReadListener listener) {
        final String id;
        synchronized (Adjust.class) {
            id = config == null ? null : adid;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdidRead(id));
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
    }
}
