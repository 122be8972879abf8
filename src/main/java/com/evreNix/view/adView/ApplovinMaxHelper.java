/*
 * Holds one AppLovin SDK instance and a started flag, shared by the MAX banner, interstitial and
 * reward classes. init sets them up once, getApplovinSdk returns the instance, and destroy clears
 * both so the next init builds a new one.
 */
package com.evreNix.view.adView;

import android.content.Context;
import android.text.TextUtils;

import com.evreNix.utils.AdUtil;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.custom.policy.Policy;
import com.calbetor.lib.base.Tools;

public class ApplovinMaxHelper {

    private static AppLovinSdk appLovinSdk;

    private static volatile boolean mInited;

    static boolean support() {
        return Tools.canGetClass("com.applovin.sdk.AppLovinSdk");
    }

    static AppLovinSdk getApplovinSdk(String key, Context context) {
        // The key matters only on first creation; later calls return the cached instance whatever
        // key they pass.
        if (appLovinSdk == null) {
            appLovinSdk = AppLovinSdk.getInstance(key, new AppLovinSdkSettings(context), context);
        }
        return appLovinSdk;
    }

    static synchronized void init(Context context, String appKey) {
        if (mInited) return;
        // An empty key returns before mInited is set, so a later call with a key can still start
        // the SDK.
        if (TextUtils.isEmpty(appKey)) return;
        appLovinSdk = getApplovinSdk(appKey, context);
        mInited = true;
        if (AdUtil.debug) appLovinSdk.getSettings().setVerboseLogging(true);
        // Both flags follow Policy.personalAds(): true gives consent and not age-restricted, and
        // false gives the reverse.
        AppLovinPrivacySettings.setHasUserConsent(Policy.personalAds(), context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(!Policy.personalAds(), context);
        appLovinSdk.setMediationProvider("max");
        appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
            }
        });
    }

    static void destroy() {
        mInited = false;
        appLovinSdk = null;
    }

}
