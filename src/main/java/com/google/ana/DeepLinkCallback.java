/*
 * Receives a deep link URL, keeps it in AnalyticsControl.mUrl and in the "user" preferences under
 * "DeepLinkUrl", then forwards it to an optional listener.
 */
package com.google.ana;

import android.content.Context;

import com.plugin.analytics.AnalyticsControl;

import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

/**
 * Keeps the deep link Facebook answers (restored by initAnalytics) and hands it to the caller.
 */
public class DeepLinkCallback implements OnCallBackListener {
    private final Context context;
    private final OnCallBackListener listener;

    public DeepLinkCallback(Context context, OnCallBackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCallBack(String url) {
        AnalyticsControl.mUrl = url;
        // Saved before the listener runs, so the URL is kept even if the listener throws; apply()
        // writes asynchronously.
        new SharedPreferencesUtils(context, "user").put("DeepLinkUrl", url).apply();
        if (listener != null) {
            listener.onCallBack(url);
        }
    }
}
