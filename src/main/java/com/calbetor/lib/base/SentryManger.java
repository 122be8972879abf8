/*
 * Keeps Sentry settings in static fields and starts the Sentry Android SDK at most once until
 * destroy resets the guard. Before handing configuration to SentryOptionsConfigurator, initSentry
 * records whether the app's native library directory holds a file named with "libsentry".
 */
package com.calbetor.lib.base;

import android.content.Context;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;

import java.io.File;
import java.util.Map;

public class SentryManger {
    public static String DSN;
    public static String RELEASE = "";
    public static boolean sentryNativeLibFound;

    private static boolean sentryInitialized;

    public static void setSentryDsn(String dsn, String versionName) {
        DSN = dsn;
        RELEASE = versionName;
    }

    public static void setSentryTag(Map<String, String> data) {
        if (data != null) {
            for (String k : data.keySet()) {
                Sentry.setTag(k, data.get(k));
            }
        }
    }

    public static void initSentry(Context context) {
        // The guard is set only after SentryAndroid.init returns.
        if (sentryInitialized) {
            return;
        }

        File nativeLibDir = new File(String.valueOf(context.getApplicationInfo().nativeLibraryDir));
        if (nativeLibDir.isDirectory()) {
            for (int i = 0; i < nativeLibDir.listFiles().length; i++) {
                // Uses a substring match on the name and stops at the first hit; the flag is never
                // cleared here.
                if (nativeLibDir.listFiles()[i].getName().contains("libsentry")) {
                    sentryNativeLibFound = true;
                    break;
                }
            }
        }
        SentryAndroid.init(context, new SentryOptionsConfigurator(context));
        sentryInitialized = true;
    }

    public static void destroy() {
        // Clears only the guard and DSN, so a later initSentry runs again with RELEASE unchanged.
        sentryInitialized = false;
        DSN = null;
    }
}
