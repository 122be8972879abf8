/*
 * Callback for an InstallReferrerClient connection. On an OK setup it reads the referrer string,
 * stores it under "install_reference" in the given preferences, passes it to
 * GooglePlayInstallReferrer.dealReferrer, and ends the connection. Any other response code stores
 * nothing and leaves the connection as it is.
 */
package com.google.ana;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.plugin.analytics.GooglePlayInstallReferrer;

import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

/**
 * Stores the Play install referrer once it is read and sends its parts as user properties.
 */
public class ReferrerStateListener implements InstallReferrerStateListener {
    private final InstallReferrerClient client;
    private final SharedPreferencesUtils spu;
    private final Context context;

    public ReferrerStateListener(InstallReferrerClient client, SharedPreferencesUtils spu, Context context) {
        this.client = client;
        this.spu = spu;
        this.context = context;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
            return;
        }
        // An exception at any step skips the remaining steps, endConnection included, and is
        // discarded.
        try {
            String referrer = client.getInstallReferrer().getInstallReferrer();
            spu.put("install_reference", referrer).apply();
            GooglePlayInstallReferrer.dealReferrer(context, referrer);
            client.endConnection();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }
}
