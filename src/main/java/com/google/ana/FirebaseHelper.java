/*
 * Static wrapper around one FirebaseAnalytics instance. support() checks whether the Firebase
 * class can be loaded, and init() creates the instance. The logging and property methods do
 * nothing before init has run or after onDestroy clears the instance. init uses FirebaseAnalytics
 * directly, so it needs that class to be present.
 */
package com.google.ana;

import android.content.Context;
import android.os.Bundle;

import com.calbetor.lib.base.Tools;
import com.google.firebase.analytics.FirebaseAnalytics;

import lansavan.cd.sdk.base.OnCallBackListener;

/**
 * The plug-in's way to Firebase Analytics.
 */
public class FirebaseHelper {
    /**
     * -1 means not checked yet, 1 means present, 0 means absent, so the class lookup runs only on
     * the first call.
     */
    private static int mSupport = -1;
    private static FirebaseAnalytics mAnalytics;

    public static boolean support() {
        if (mSupport == -1) {
            mSupport = Tools.canGetClass("com.google.firebase.analytics.FirebaseAnalytics") ? 1 : 0;
        }
        return mSupport == 1;
    }

    public static void init(Context context) {
        // Repeated calls keep the first instance.
        if (mAnalytics == null) {
            mAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * The listener gets Firebase's app instance id once it is known.
     */
    public static void setListener(final OnCallBackListener listener) {
        if (mAnalytics == null || listener == null) {
            return;
        }
        // A failed task is dropped, so in that case the listener is never called.
        mAnalytics.getAppInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onCallBack(task.getResult());
            }
        });
    }

    public static void logEvent(String name, Bundle bundle) {
        if (mAnalytics != null) {
            mAnalytics.logEvent(name, bundle);
        }
    }

    public static void setUserProperty(String key, String value) {
        if (mAnalytics != null) {
            mAnalytics.setUserProperty(key, value);
        }
    }

    public static void setUserID(String id) {
        if (mAnalytics != null) {
            mAnalytics.setUserId(id);
        }
    }

    /**
     * After this, every call does nothing until init runs again and fetches a new instance.
     */
    public static void onDestroy() {
        mAnalytics = null;
    }
}
