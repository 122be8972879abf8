/*
 * Static hub behind AnalyticsCenter. A lifecycle listener counts activities started minus stopped.
 * When the count leaves zero a new session begins; when it returns to zero, sdk_close_session
 * reports the mSessionTime ticks counted by the timer that initWithActivity starts. The deep-link
 * URL is kept in mUrl and mirrored to the "user" SharedPreferences under DeepLinkUrl. Each
 * Facebook or Firebase call goes through only when that SDK's support() check passes; ThinkingData
 * calls are always made.
 */
package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Date;
import java.util.Set;

import org.json.JSONObject;

import com.google.ana.FirebaseHelper;
import com.plugin.analytics.ThinkingData;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import lansavan.cd.sdk.tools.TimerTools;
import lansavan.cd.sdk.tools.Tools;

public class AnalyticsControl {
    /**
     * Counts timer ticks. It is reset when a session starts and after a close event is sent.
     */
    private static long mSessionTime;
    private static String mUrl = "";
    /**
     * Stays true until the first activity start. onDestroy sets it back, so the next first start
     * after onDestroy also sends no new-session event.
     */
    private static boolean isFirst = true;
    /**
     * Despite the name, this counts activities started minus activities stopped.
     */
    public static int resumeActivityCount = 0;
    private static Application.ActivityLifecycleCallbacks mTotalActivityCountListener = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A count of zero means the app is coming to the foreground from no started
            // activities.
            if (AnalyticsControl.resumeActivityCount == 0) {
                //reset counter
                mSessionTime = 0L;
                if (!isFirst) {
                    ThinkingData.sendNewSessionEvent(false);
                }
                isFirst = false;

            }
            AnalyticsControl.resumeActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Registration should happen before any activity starts. An activity started earlier
            // is counted only when it stops, which takes the count below zero.
            AnalyticsControl.resumeActivityCount--;
            if (AnalyticsControl.resumeActivityCount == 0) {
                sendCloseSessionEvent();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public static void init(Application application, boolean debug) {
        ThinkingData.sendEventWithoutDefaultProperty("application_called", null);
        application.registerActivityLifecycleCallbacks(mTotalActivityCountListener);
    }

    /**
     * ThinkingData starts first. Everything else runs inside the advertising-id callback: the GAID
     * is stored, the once-only registration properties are set, a Firebase id listener is
     * installed, and the session timer is started.
     */
    public static void initWithActivity(Application application, final OnCallBackListener listener) {

        ThinkingData.initWithActivity(application.getApplicationContext());
        Tools.requestAdvertisingId(application, new OnCallBackListener() {
            @Override
            public void onCallBack(String value) {
                SDKManager.GAID = value;
                try {
                    JSONObject value1 = new JSONObject();
                    value1.put("idfa", value);
                    value1.put("sdk_register_version", Tools.getGameVersionCode(application));
                    value1.put("sdk_register_version_build", Tools.getGameBuildCode(application));
                    value1.put("sdk_register_date", new Date());
                    value1.put("sdk_country_code", Tools.getSysCountry());

                    //一次性属性，是初始化分配的值,只有第一次成功有效
                    ThinkingData.setOnceProperty(value1);

                } catch (Exception ignore) {
                }
                try {
                    if (FirebaseHelper.support()) {
                        FirebaseHelper.setListener(new OnCallBackListener() {
                            @Override
                            public void onCallBack(String value) {
                                try {
                                    JSONObject value1 = new JSONObject();
                                    value1.put("firebase_u_id", value);
                                    ThinkingData.setOnceProperty(value1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // This is the only place the timer starts. Without it mSessionTime stays 0,
                    // and every close event is dropped by the check in sendCloseSessionEvent.
                    TimerTools.startTimer(new OnCallBackListener() {
                        @Override
                        public void onCallBack(String value) {
                            mSessionTime++;
                        }
                    });
                } catch (Exception ignore) {
                }
                // The listener runs even when the blocks above failed.
                if (listener != null) {
                    listener.onCallBack("");
                }
            }
        });
    }

    /**
     * The URL is read back from preferences, so getDeepLink returns the last stored link before
     * any new fetch completes.
     */
    public static void initFBAndFirebaseCallback(Application application) {
        sendLaunchChart("init_facebook");
        if (FacebookBridge.support()) {
            FacebookBridge.activateApp(application);
        }

        if (FacebookBridge.support()) {
            FacebookBridge.init(application);
        }
        sendLaunchChart("init_firebase");
        if (FirebaseHelper.support()) {
            FirebaseHelper.init(application);
        }

        mUrl = new SharedPreferencesUtils(application, "user").get("DeepLinkUrl", "");

    }

    /**
     * With a null context, or without Facebook support, the listener is never called.
     */
    public static void requestDeepLink(final Context context, final OnCallBackListener listener) {
        if (context == null) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.requestDeepLink(context, new OnCallBackListener() {
                @Override
                public void onCallBack(String value) {
                    // The link is cached in memory and written to preferences with apply, which
                    // writes asynchronously.
                    mUrl = value;
                    new SharedPreferencesUtils(context, "user").put("DeepLinkUrl", mUrl).apply();
                    if (listener != null) {
                        listener.onCallBack(mUrl);
                    }
                }
            });
        }
    }

    public static void onPause() {
        ThinkingData.onPause();
    }

    public static void onResume() {
        ThinkingData.onResume();
    }

    /**
     * This clears mUrl and isFirst only. mSessionTime and resumeActivityCount keep their values.
     */
    public static void onDestroy() {
        ThinkingData.onDestroy();
        if (FacebookBridge.support()) {
            FacebookBridge.onDestroy();
        }
        if (FirebaseHelper.support()) {
            FirebaseHelper.onDestroy();
        }
        mUrl = "";
        isFirst = true;
    }

    public static void sendFacebookEvent(String eventName, Bundle bundle) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.logEvent(eventName, bundle);
        }
    }

    public static void sendFacebookEvent(String eventName, double valueToSum, Bundle parameters) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.logEvent(eventName, valueToSum, parameters);
        }
    }

    public static void sendLaunchChart(String name) {
        ThinkingData.sendLaunchChart(name);
    }

    public static void sendThinkingDataEvent(String eventName, Bundle params) {
        ThinkingData.sendEvent(eventName, getJson(params).toString());
    }

    /**
     * A null or empty value is sent as "{}".
     */
    public static void sendThinkingDataEventByJson(String eventName, String value) {
        if (TextUtils.isEmpty(value)) {
            value = "{}";
            ThinkingData.sendEvent(eventName, value);//直传json
        } else {
            ThinkingData.sendEvent(eventName, value);//直传json
        }
    }

    public static void sendFirebaseEvent(String eventName, Bundle bundle) {
        if (FirebaseHelper.support()) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }

            // Example: "level_up" is logged to Firebase as "level_up_fba". The empty-name check is
            // reached only when Firebase is supported.
            FirebaseHelper.logEvent(eventName + "_fba", bundle);
        }
    }

    public static void sendFirebaseStandardEvent(String eventName, Bundle bundle) {
        if (FirebaseHelper.support()) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            FirebaseHelper.logEvent(eventName, bundle);
        }
    }

    public static void setFirebaseUserProperty(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (FirebaseHelper.support()) {
            FirebaseHelper.setUserProperty(name, value);
        }
    }

    /**
     * A null bundle gives {}. Null values are skipped, and any value that JSONObject.put rejects,
     * such as a NaN double, is dropped silently.
     */
    private static JSONObject getJson(Bundle bundle) {

        if (bundle == null) {
            return new JSONObject();
        }

        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();

        for (String key : keys) {
            Object value = bundle.get(key);
            if (value == null) {
                continue;
            }

            try {
                json.put(key, value);
            } catch (Exception ignore) {
            }
        }
        return json;
    }

    /**
     * Firebase is still updated when the ThinkingData write throws.
     */
    public static void setUserProperty(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put(name, value);
            ThinkingData.setUserProperty(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setFirebaseUserProperty(name, value);
    }

    /**
     * Calls with an empty name or a null value do nothing.
     */
    public static void setAddedProperty(String name, Number value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (value == null) {
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            properties.put(name, value);
            ThinkingData.setAddedProperty(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnceProperty(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put(name, value);
            ThinkingData.setOnceProperty(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserId(Activity activity, final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.setUserID(id);
        }
        if (FirebaseHelper.support()) {
            FirebaseHelper.setUserID(id);
        }
        if (activity != null) {
            Tools.setUserId(activity, id);
        }
    }

    public static String getDeepLink() {
        return mUrl;
    }

    /**
     * A null context returns "".
     */
    public static String getUserDistinctId(Context context) {
        if (context != null) {
            return ThinkingData.getUserDistinctId(context);
        }
        return "";
    }

    /**
     * Sessions with fewer than 2 ticks send nothing. Example: with mSessionTime at 5, the event
     * {"sdk_session_time":5} is sent and the counter is reset to 0 before sending.
     */
    public static void sendCloseSessionEvent() {
        if (mSessionTime < 2) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("sdk_session_time", mSessionTime);
            mSessionTime = 0;
            ThinkingData.sendEvent("sdk_close_session", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
