package com.google.ana;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.calbetor.lib.base.Tools;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import lansavan.cd.sdk.base.OnCallBackListener;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * The plug-in's way to Facebook's app events and deferred deep links.
 */
public class FacebookHelper {
    private static int mSupport = -1;
    private static AppEventsLogger mLogger;

    public static boolean support() {
        if (mSupport == -1) {
            mSupport = Tools.canGetClass("com.facebook.FacebookSdk") ? 1 : 0;
        }
        return mSupport == 1;
    }

    public static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application);
    }

    public static void init(Context context) {
        if (mLogger == null) {
            mLogger = AppEventsLogger.newLogger(context);
        }
    }

    public static void requestDeepLink(Context context, final OnCallBackListener listener) {
        if (!FacebookSdk.isInitialized()) {
            return;
        }
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    listener.onCallBack(appLinkData.getTargetUri().toString());
                }
            }
        });
    }

    public static void logEvent(String name, Bundle bundle) {
        if (mLogger != null) {
            mLogger.logEvent(name, bundle);
        }
    }

    public static void logPurchase(BigDecimal amount, Currency currency, Bundle bundle) {
        if (mLogger != null) {
            mLogger.logPurchase(amount, currency, bundle);
        }
    }

    public static void setUserID(String id) {
        AppEventsLogger.setUserID(id);
    }

    public static void onDestroy() {
        mLogger = null;
    }
}
