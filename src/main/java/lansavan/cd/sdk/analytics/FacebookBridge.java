/*
 * Static wrapper over the Facebook SDK. support() checks once whether the SDK class can be loaded
 * and caches the result. init creates the event logger and onDestroy drops it, so the event and
 * purchase calls do nothing while the logger is null. activateApp and requestDeepLink call the SDK
 * directly, so callers check support() first.
 */
package lansavan.cd.sdk.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.tools.Tools;

public class FacebookBridge {

    /**
     * -1 means not yet checked, 1 means the class is present and 0 means it is absent.
     */
    private static int FaceBookSupportFlag = -1;
    private static AppEventsLogger mlogger;

    public static boolean support() {
        if (FaceBookSupportFlag == -1) {
            FaceBookSupportFlag = Tools.canGetClass("com.facebook.FacebookSdk") ? 1 : 0;
        }
        return FaceBookSupportFlag == 1;
    }

    public static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application);
    }

    /**
     * Keeps the first logger; later calls do nothing until onDestroy clears it.
     */
    public static void init(Context context) {
        if (mlogger == null) {
            mlogger = AppEventsLogger.newLogger(context);
        }
    }

    public static void setUserID(java.lang.String id) {
        AppEventsLogger.setUserID(id);
    }

    /**
     * No callback is made if the SDK is not initialized, or if no deferred link data arrives
     * (null). Only exceptions thrown synchronously are caught here; the callback runs later.
     */
    public static void requestDeepLink(final Context context, final OnCallBackListener listener) {
        if (FacebookSdk.isInitialized()) {
            try {
                AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            String value = appLinkData.getTargetUri().toString();
                            if (listener != null) {
                                listener.onCallBack(value);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void logEvent(String name, Bundle bundle) {
        if (mlogger != null) {
            mlogger.logEvent(name, bundle);
        }
    }

    public static void logEvent(String name, double valueToSum, Bundle parameters) {
        if (mlogger != null) {
            mlogger.logEvent(name, valueToSum, parameters);
        }
    }

    public static void logPurchase(java.math.BigDecimal amount, java.util.Currency currency, Bundle parameters) {
        if (mlogger != null) {
            mlogger.logPurchase(amount, currency, parameters);
        }
    }

    /**
     * After this, events are dropped until init creates a new logger.
     */
    public static void onDestroy() {
        mlogger = null;
    }
}
