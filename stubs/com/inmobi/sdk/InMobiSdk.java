package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

import standin.ads.StandInAds;

/** Plain stand-in for the InMobi SDK (not served): only the members the project calls. */
public class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    public static void setLogLevel(LogLevel level) {
    }

    public static void init(Context context, final String accountId, JSONObject consent, final SdkInitializationListener listener) {
        StandInAds.post(() -> listener.onInitializationComplete(
                accountId == null || accountId.isEmpty() ? new Error("Account id cannot be empty") : null));
    }
}
