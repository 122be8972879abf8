/*
 * Keeps a separate static AppLovin SDK instance. init creates it once, and getApplovinInstance
 * reads it, returning null until init has run with a non-empty key.
 */
package com.evreNix.view.adView;

import android.content.Context;
import android.text.TextUtils;

import com.evreNix.utils.AdUtil;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.custom.policy.Policy;
import lansavan.cd.sdk.base.OnCallBackListener;
import com.calbetor.lib.base.Tools;

import java.util.Arrays;

public class ApplovinNewHelper {

    static AppLovinSdk mInstance;

    private static volatile boolean mInited;

    static boolean support() {
        return Tools.canGetClass("com.applovin.sdk.AppLovinSdk");
    }

    static AppLovinSdk getApplovinInstance() {
        return mInstance;
    }

    static synchronized void init(Context context, String appKey) {
        if (mInited) return;
        if (TextUtils.isEmpty(appKey)) return;
        mInited = true;
        mInstance = AppLovinSdk.getInstance(appKey, new AppLovinSdkSettings(context), context);
        if (AdUtil.debug) {
            // In debug builds the advertising id is fetched and registered as a test device when
            // its callback arrives, using mInstance as it stands at that moment.
            Tools.requestAdvertisingId(context, new OnCallBackListener() {
                @Override
                public void onCallBack(String s) {
                    mInstance.getSettings().setTestDeviceAdvertisingIds(Arrays.asList(s));
                }
            });
        }
        AppLovinPrivacySettings.setHasUserConsent(Policy.personalAds(), context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(!Policy.personalAds(), context);
    }

    static void destroy() {
        // Only the flag is cleared. mInstance stays, and the next init replaces it through
        // getInstance.
        mInited = false;
    }

}
