/*
 * Reads the Google Play install referrer through the Install Referrer library, unless one is
 * already stored under install_reference in the "analysis" preferences. It turns a referrer query
 * string into user properties through AnalyticsControl.setUserProperty.
 */
package com.plugin.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.ana.ReferrerStateListener;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import com.calbetor.lib.base.Tools;

/**
 * Process Google Store referrer
 */
public class GooglePlayInstallReferrer {
    /**
     * Lets AnalyticsControl skip the lookup when the library is absent from the classpath.
     */
    static boolean support() {
        return Tools.canGetClass("com.android.installreferrer.api.InstallReferrerClient");
    }

    public static void setInstallReferrerClient(final Context context) {
        final SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context, "analysis");
        String referrer = (String) sharedPreferencesUtils.get("install_reference", "");
        if (!TextUtils.isEmpty(referrer)){
            return;
        }
        final InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        // The connection result goes to a ReferrerStateListener built with the client, the
        // preferences and the context.
        mReferrerClient.startConnection(new ReferrerStateListener(mReferrerClient, sharedPreferencesUtils, context));
    }

    public static void dealReferrer(Context context, String url) {
        if (context == null) {
            return;
        }
        // Each name=value piece becomes a user property; for example,
        // utm_source=ads&utm_medium=cpc sets utm_source and utm_medium. Pieces without = are
        // skipped, and the whole string is also stored as utm.
        String[] s1 = url.split("&");
        try {
            for (int i = 0; i < s1.length; i++) {
                String[] s = s1[i].split("=");
                if (s.length >= 2) {
                    AnalyticsControl.setUserProperty(context, s[0], s[1]);
                }
            }
            AnalyticsControl.setUserProperty(context, "utm", url);
        } catch (Exception ignored) {

        }
    }
}
