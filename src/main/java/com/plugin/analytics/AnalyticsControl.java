/*
 * Static facade that sends analytics calls out to AppsFlyer, Facebook (through FacebookBridge),
 * Firebase (through FirebaseHelper), Flurry, ThinkingData and Sentry. initAnalyticsWithAFCallback
 * takes the Application and does the setup: it tags Sentry, starts AppsFlyer, Flurry, Facebook and
 * Firebase, begins the install-referrer lookup and loads the stored deep link into mUrl. The
 * static flag thinkingLog gates all ThinkingData traffic. activeThinkingData sets it and onDestroy
 * clears it, so the ThinkingData-bound methods here do nothing until activation. Each helper's
 * support() check gates the Facebook and Firebase calls, and mReflectMap can make Facebook log an
 * event a second time under another name.
 */
package com.plugin.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.google.ana.ActivityCountCallbacks;
import com.google.ana.AdvertisingIdCallback;
import com.google.ana.AnalyticsTimerTask;
import com.google.ana.AttributionListener;
import com.google.ana.DeepLinkCallback;
import lansavan.cd.sdk.analytics.FacebookBridge;
import com.google.ana.FirebaseHelper;
import com.google.ana.FirebaseListener;
import com.google.ana.TagMessageCallback;
import com.calbetor.lib.base.NetWorkHelper;
import com.calbetor.lib.base.OnCallBackDelegate;
import lansavan.cd.sdk.base.OnCallBackListener;
import com.calbetor.lib.base.SentryManger;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import lansavan.cd.sdk.tools.TimerTools;
import com.calbetor.lib.base.Tools;

import io.sentry.Sentry;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AnalyticsControl {
    /**
     * Set by requestTagMessage before it posts; while true, later requestTagMessage calls return
     * at once without calling their delegate.
     */
    public static boolean mRequesting;
    /**
     * Session length reported by sendCloseSessionEvent, which sends it only when it is at least 2
     * and then zeroes it.
     */
    public static long mSessionTime;
    public static int resumeActivityCount;
    /**
     * Optional event-name mapping set by setReflectMap; null means no second Facebook event and no
     * renaming in sendEvent.
     */
    private static HashMap<String, String> mReflectMap;
    /**
     * Holds the deep link read from the "user" preferences key DeepLinkUrl during init;
     * getDeepLink returns it and onDestroy empties it.
     */
    public static String mUrl = "";
    public static boolean isFirst = true;
    public static boolean thinkingLog;
    private final static String DEEPLINK_KEY = "DeepLinkUrl";
    private static Application.ActivityLifecycleCallbacks mTotalActivityCountListener = new ActivityCountCallbacks();

    /**
     * Init Analytics.
     *
     * @param app Application
     */
    public static void initAnalytics(Application app) {
        // The attribution listener is then null; initAnalyticsWithAFCallback still wraps it in an
        // AttributionListener for AppsFlyer.
        initAnalyticsWithAFCallback(app, null);
    }

    /**
     * Init Analytics with AFAttributionListener.
     *
     * @param app              Application
     * @param attributionListener AFAttributionListener
     */
    public static void initAnalyticsWithAFCallback(Application app, AFAttributionANDDeepLinkListener attributionListener) {
        // A null Application skips everything, Sentry included.
        if (app == null) {
            return;
        }
        // Sentry is set up before the process check, so it runs in any process; everything below
        // runs only when Tools.inProcess returns true for the app's own package name.
        SentryManger.initSentry(app);
        if (!Tools.inProcess(app, app.getPackageName())) {
            return;
        }

        // These tags (game and plugin version and build, source, package name) attach to later
        // Sentry reports.
        Sentry.setTag("sdk_game_version", Tools.getGameVersionCode(app.getApplicationContext()));
        Sentry.setTag("sdk_game_build", String.valueOf(Tools.getGameBuildCode(app)));
        Sentry.setTag("sdk_source", "SDK");
        Sentry.setTag("sdk_sdk_build", String.valueOf(Tools.getPluginVersionCode(app)));
        Sentry.setTag("sdk_sdk_version", Tools.getPluginVersion(app));
        Sentry.setTag("pn", app.getPackageName());

        // The AppsFlyer key comes from the manifest meta-data AppsFlyerLib_key. If the meta-data
        // is missing, the exception or null leaves the key empty, and AppsFlyer is still
        // initialized with it.
        String af_key = "";
        try {
            PackageManager p = app.getPackageManager();
            ApplicationInfo ai = p.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            af_key = ai.metaData.getString("AppsFlyerLib_key");
            if(af_key == null) af_key = "";
        } catch (Exception e) {
        }

        // Wraps the caller's listener, which may be null, as the listener passed to AppsFlyer's
        // init.
        AttributionListener AttrListener = new AttributionListener(attributionListener);
        // Order matters for the AppsFlyer SDK: init registers the key and listener, then the
        // device id and debug flag are set, and start then begins tracking the app.
        AppsFlyerLib.getInstance().init(af_key, AttrListener, app.getApplicationContext());
        AppsFlyerLib.getInstance().setAndroidIdData(Tools.getDeviceId(app));
        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().start(app);
        app.registerActivityLifecycleCallbacks(mTotalActivityCountListener);
        // activateApp runs before FacebookBridge.init below, and both are gated on the same
        // support() check.
        if (FacebookBridge.support()) {
            FacebookBridge.activateApp(app);
        }

        // Flurry is optional. It starts only when its class is on the classpath and the flurry_key
        // meta-data is non-empty. It is built with data-sale opt-out, uncaught-exception capture,
        // background sessions, verbose logs and all performance metrics.
        String flurry_key = (String) Tools.getMetaData(app, "flurry_key");
        if (Tools.canGetClass("com.flurry.android.FlurryAgent") && !TextUtils.isEmpty(flurry_key)) {
            new FlurryAgent.Builder()
                    .withDataSaleOptOut(true)
                    .withCaptureUncaughtExceptions(true)
                    .withIncludeBackgroundSessionsInMetrics(true)
                    .withLogLevel(Log.VERBOSE)
                    .withPerformanceMetrics(FlurryPerformance.ALL)
                    .build(app, flurry_key);
        }

        if (FacebookBridge.support()) {
            FacebookBridge.init(app);
        }


        if (FirebaseHelper.support()) {
            FirebaseHelper.init(app);
        }

        // A failure while starting the referrer lookup is printed and ignored, so the rest of init
        // still runs.
        if (GooglePlayInstallReferrer.support()) {
            try {
                GooglePlayInstallReferrer.setInstallReferrerClient(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logged to AppsFlyer as new_session and, through sendFirebaseEvent, to Firebase as
        // new_session_fba; ThinkingData is not told here.
        AppsFlyerLib.getInstance().logEvent(app, "new_session", null);
        sendFirebaseEvent("new_session", null);
        // Restores a deep link saved earlier in the "user" preferences; an absent value leaves
        // mUrl as the empty default.
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(app, "user");
        mUrl = (String) sharedPreferencesUtils.get(DEEPLINK_KEY, "");
    }

    /**
     * Request the DeepLinkUrl from facebook.
     *
     * @param context          Context
     * @param callBackListener OnCallBackListener
     */
    public static void requestDeepLink(Context context, OnCallBackListener callBackListener) {
        // Without a context no request is made and the listener is never called.
        if (context == null) {
            return;
        }

        if (FacebookBridge.support()) {
            // Nothing happens when Facebook is unavailable; otherwise the result goes to a
            // DeepLinkCallback built with the context and the caller's listener.
            FacebookBridge.requestDeepLink(context, new DeepLinkCallback(context, callBackListener));
        }
    }

    /**
     * Active ThinkingData config.
     *
     * @param context      Context.
     * @param token        ThinkingData token.
     * @param debugEnabled whether to use ThinkingData's debug environment.
     */
    public static void activeThinkingData(Activity context, String token, boolean debugEnabled) {
        // The endpoint comes from the config key url_td; if that is empty, the overload below
        // returns without activating.
        activeThinkingData(context, token, Tools.getConfigUrl(context, "url_td"), debugEnabled);
    }

    /**
     * Active ThinkingData config.
     *
     * @param context      Context.
     * @param token        ThinkingData token.
     * @param url          ThinkingData acUrl.
     * @param debugEnabled whether to use ThinkingData's debug environment.
     */
    public static void activeThinkingData(Activity context, String token, String url, boolean debugEnabled) {
        // Any missing argument leaves thinkingLog false, so every ThinkingData-gated method here
        // stays a no-op.
        if (context == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(url)) {
            return;
        }
        thinkingLog = true;
        ThinkingData.active(context, token, url, debugEnabled);
        // The advertising id is requested and handed to an AdvertisingIdCallback built with the
        // context.
        Tools.requestAdvertisingId(context, new AdvertisingIdCallback(context));
        if (FirebaseHelper.support()) {
            FirebaseHelper.setListener(new FirebaseListener());
        }


        // Each successful activation hands a new AnalyticsTimerTask to TimerTools.startTimer.
        TimerTools.startTimer(new AnalyticsTimerTask());
    }

    /**
     * ThinkingData onPause.
     */
    public static void onPause() {
        // ThinkingData.onPause and onResume have empty bodies, so these two calls do nothing
        // beyond the flag check.
        if (thinkingLog) {
            ThinkingData.onPause();
        }
    }

    /**
     * ThinkingData onResume.
     */
    public static void onResume() {
        if (thinkingLog) {
            ThinkingData.onResume();
        }
    }

    /**
     * ThinkingData onDestroy.
     */
    public static void onDestroy() {
        // ThinkingData.onDestroy drops its weak Context reference; after that, its sendEvent and
        // property setters no longer reach the SDK.
        if (thinkingLog) {
            ThinkingData.onDestroy();
        }

        if (FacebookBridge.support()) {
            FacebookBridge.onDestroy();
        }


        if (FirebaseHelper.support()) {
            FirebaseHelper.onDestroy();
        }

        // After this reset, ThinkingData methods here no-op and getDeepLink returns empty until
        // activeThinkingData and initAnalyticsWithAFCallback run again; isFirst goes back to true.
        thinkingLog = false;
        mUrl = "";
        isFirst = true;
        SentryManger.destroy();
    }

    /**
     * @param name  event name
     * @param param event param. Please refer to the json format.
     */
    public static void sendEvent(String name, String param) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Facebook gets the parameters as a Bundle built from the JSON text, and the event is
        // logged even when that Bundle comes back empty.
        Bundle bundle = getEventBundle(param);
        //FaceBook
        if (FacebookBridge.support()) {
            FacebookBridge.logEvent(name, bundle);
            // With a mapping, Facebook logs the event twice, once per name. Because name is
            // reassigned, ThinkingData below gets the mapped name: with {level_up: lvl}, Facebook
            // logs level_up and lvl while ThinkingData logs lvl.
            if (mReflectMap != null && mReflectMap.containsKey(name)) {
                name = mReflectMap.get(name);
                FacebookBridge.logEvent(name, bundle);
            }
        }
        // ThinkingData
        if (thinkingLog) {
            // ThinkingData gets the raw JSON text rather than the Bundle; it parses the text and
            // adds its common fields.
            ThinkingData.sendEvent(name, param);
        }
    }

    /**
     * @param name   event name
     * @param bundle event param
     */
    public static void sendFacebookEvent(String name, Bundle bundle) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.logEvent(name, bundle);
            if (mReflectMap != null && mReflectMap.containsKey(name)) {
                // Unlike sendEvent, name itself is not changed here.
                FacebookBridge.logEvent(mReflectMap.get(name), bundle);
            }
        }
    }

    /**
     * @param name  event name
     * @param bundle event param
     */
    public static void sendThinkingDataEvent(String name, Bundle bundle) {
        if (thinkingLog) {
            // Bundle values are copied into JSON through getJson; a null Bundle sends "{}".
            ThinkingData.sendEvent(name, getJson(bundle).toString());
        }
    }

    /**
     * @param name  event name
     * @param bundle event param
     */
    public static void sendFirebaseEvent(String name, Bundle bundle) {
        if (FirebaseHelper.support()) {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // Firebase names get the suffix _fba, so purchase is logged as purchase_fba.
            FirebaseHelper.logEvent(name + "_fba", bundle);
        }
    }

    /**
     * Set firebase user property
     *
     * @param key   key
     * @param value value
     */
    public static void setFirebaseUserProperty(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (FirebaseHelper.support()) {
            FirebaseHelper.setUserProperty(key, value);
        }
    }

    /**
     * @param context Context
     * @param name    event name
     * @param param   event param
     */
    public static void sendAppsFlyerEvent(Context context, String name, Map<String, Object> param) {
        if (context == null || TextUtils.isEmpty(name)) {
            return;
        }
        AppsFlyerLib.getInstance().logEvent(context, name, param);
    }


    /**
     * Copies every non-null Bundle value into a JSONObject. A value that JSONObject.put rejects,
     * such as a NaN or infinite double, is skipped on its own so the other keys survive.
     */
    private static JSONObject getJson(Bundle bundle) {
        if (bundle == null) {
            return new JSONObject();
        }
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object obj = bundle.get(key);
            if (obj != null) {
                try {
                    json.put(key, obj);
                } catch (Exception ignored) {
                }
            }
        }
        return json;
    }

    /**
     * Turns JSON text into a Bundle and keeps numeric types: Double, Long and Integer values go in
     * as such. Everything else, including booleans, nested objects and JSON null, goes in as its
     * string form. For example, {"lv":3,"gold":2.5,"vip":true} gives putInt lv 3, putDouble gold
     * 2.5 and putString vip "true".
     */
    private static Bundle getEventBundle(String param) {
        Bundle bundle = new Bundle();
        // A null or malformed param throws here and is caught below, leaving the Bundle empty.
        try {
            JSONObject jsonObject = new JSONObject(param);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = jsonObject.opt(key);
                if (value instanceof Double) {
                    bundle.putDouble(key, Double.parseDouble(value.toString()));
                } else if (value instanceof Long) {
                    bundle.putLong(key, Long.parseLong(value.toString()));
                } else if (value instanceof Integer) {
                    bundle.putInt(key, Integer.parseInt(value.toString()));
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        } catch (Exception ignored) {
        }
        return bundle;
    }

    /**
     * Send pay event.
     *
     * @param context       Context
     * @param amountOfMoney money of events
     * @param currency      currency
     * @param param         event param
     */
    public static void sendPurchaseEvent(Context context, double amountOfMoney, String currency, String param) {
        // Currency.getInstance throws for a null or non-ISO 4217 code. That is logged, only the
        // Facebook purchase is lost, and AppsFlyer below still runs.
        Bundle bundle = getEventBundle(param);
        if (FacebookBridge.support()) {
            try {
                FacebookBridge.logPurchase(BigDecimal.valueOf(amountOfMoney), Currency.getInstance(currency), bundle);
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        }

        // A null context only skips AppsFlyer; the Facebook purchase above does not need it.
        if (context == null) {
            return;
        }

        // AppsFlyer gets af_purchase with revenue and currency only; for example, 4.99 and "USD"
        // give {af_revenue=4.99, af_currency=USD}. param is not forwarded.
        Map<String, Object> afVal = new HashMap<>();
        afVal.put("af_revenue", amountOfMoney);
        afVal.put("af_currency", currency);
        sendAppsFlyerEvent(context, "af_purchase", afVal);
    }


    /**
     * Sends one key/value pair to ThinkingData when active and to Firebase in any case. context is
     * passed along, but setUserProperties does not use it.
     */
    public static void setUserProperty(Context context, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (thinkingLog) {
            try {
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put with a null value removes the key, so a null value sends an empty
                // object to ThinkingData.
                jsonObject.put(key, value);
                setUserProperties(context, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setFirebaseUserProperty(key, value);
    }

    /**
     * Set user properties.
     *
     * @param param json param
     */
    public static void setUserProperties(Context context, JSONObject param) {
        if (!thinkingLog) {
            return;
        }
        if (param == null) {
            return;
        }
        ThinkingData.setUserProperty(param);
    }

    /**
     * Only numeric value is supported.
     *
     * @param key   key
     * @param value value
     */
    public static void setAddedProperty(Context context, String key, Number value) {
        // Unlike setUserProperty, a null context or value stops here, and nothing goes to
        // Firebase.
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        if (!thinkingLog) {
            return;
        }
        // put throws only for NaN or infinite numbers; that is printed and the property is
        // dropped.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            setAddedProperties(context, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only value numeric is supported
     *
     * @param param json param
     */
    public static void setAddedProperties(Context context, JSONObject param) {
        if (!thinkingLog) {
            return;
        }
        if (param == null) {
            return;
        }
        ThinkingData.setAddedProperty(param);
    }

    public static void setOnceProperty(Context context, String key, String value) {
        // Here the ThinkingData check comes first. A null value is allowed and, as in
        // setUserProperty, yields an empty object.
        if (!thinkingLog) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            setOnceProperties(context, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnceProperties(Context context, JSONObject param) {
        if (!thinkingLog) {
            return;
        }
        if (param == null) {
            return;
        }
        ThinkingData.setOnceProperty(param);
    }

    /**
     * @param context Activity
     * @param userId  user id
     */
    public static void setUserId(Activity context, String userId) {
        // Facebook and Firebase get the id even when context is null; the Tools copy and the
        // ThinkingData login need the Activity.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.setUserID(userId);
        }

        if (FirebaseHelper.support()) {
            FirebaseHelper.setUserID(userId);
        }
        if (context != null) {
            // getUserId and requestTagMessage read the user id back through Tools.getUserId.
            Tools.setUserId(context, userId);
            if (thinkingLog) {
                ThinkingData.setUserId(context, userId);
            }
        }
    }

    /**
     * @return DeepLinkUrl
     */
    public static String getDeepLink() {
        // Empty before init loads a stored link and after onDestroy.
        return mUrl;
    }

    /**
     * set reflect map
     *
     * @param map key: sdk event name, value: your custom name
     */
    public static void setReflectMap(HashMap<String, String> map) {
        // The map is kept by reference, so later changes by the caller take effect; null turns
        // remapping off.
        mReflectMap = map;
    }

    /**
     * Get TD distinctId
     *
     * @param context Context
     * @return td distinctId
     */
    public static String getUserDistinctId(Context context) {
        // Returns empty when ThinkingData is inactive or context is null.
        if (thinkingLog && context != null) {
            return ThinkingData.getUserDistinctId(context);
        }
        return "";
    }

    /**
     * Get UserId
     *
     * @param context Activity
     * @return userId
     */
    public static String getUserId(Activity context) {
        return Tools.getUserId(context);
    }

    /**
     * Add TD Public Event Property
     *
     * @param context      Context
     * @param eventsJson   all event properties
     */
    public static void setTDPublicEventProperties(Context context, String eventsJson) {
        if (!thinkingLog) {
            return;
        }
        if (TextUtils.isEmpty(eventsJson)) {
            return;
        }
        try {
            // Malformed eventsJson throws while parsing; the exception is printed and nothing is
            // set.
            ThinkingData.setPublicEventProperties(context, new JSONObject(eventsJson));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear TD Public Event Property
     *
     * @param context      Context
     * @param propertyName property key
     */
    public static void clearTDPublicEventProperty(Context context, String propertyName) {
        if (!thinkingLog) {
            return;
        }
        if (TextUtils.isEmpty(propertyName)) {
            return;
        }
        if (context == null) {
            return;
        }
        ThinkingData.clearPublicEventProperty(context, propertyName);
    }

    /**
     * Clear all TD Public Event Property
     *
     * @param context Context
     */
    public static void clearTDPublicEventProperties(Context context) {
        if (!thinkingLog) {
            return;
        }
        ThinkingData.clearPublicEventProperties(context);
    }

    /**
     * close session
     */
    public static void sendCloseSessionEvent() {
        // Values below 2 are neither reported nor reset.
        if (mSessionTime < 2) {
            return;
        }
        if (thinkingLog) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sdk_session_time", mSessionTime);
                // The time is zeroed after it goes into the JSON and before sending, so the next
                // report counts only time gathered since this one.
                mSessionTime = 0;
                ThinkingData.sendEvent("sdk_close_session", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * request tag message
     *
     * @param context Activity
     * @param isDebug whether to use the debug url
     * @param onCallBackDelegate request tag message callback
     */
    public static void requestTagMessage(Activity context, boolean isDebug, OnCallBackDelegate onCallBackDelegate) {
        // Single-flight guard: the flag is checked on entry and set before the request, so
        // overlapping calls are dropped.
        if (mRequesting) {
            return;
        }
        mRequesting = true;
        String url = Tools.getConfigUrl(context, "url_tag");
        // The debug URL replaces the default one.
        if (isDebug) {
            url = Tools.getConfigUrl(context, "url_tag_debug");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Body fields are the ThinkingData distinct id (empty when inactive), the AppsFlyer
            // UID, and accountId only when Tools has a user id.
            jsonObject.put("taDistinctId", getUserDistinctId(context));
            jsonObject.put("afUserId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            if (!TextUtils.isEmpty(Tools.getUserId(context))) {
                jsonObject.put("accountId", Tools.getUserId(context));
            }
        } catch (Exception ignore) {
        }
        // The URL is passed through NetWorkHelper.log1, and the post goes to the result. The
        // response goes to a TagMessageCallback built with the caller's delegate.
        String encryptURL = NetWorkHelper.log1(url);
        NetWorkHelper.makeHttpPostRequest(context, encryptURL, jsonObject, new TagMessageCallback(onCallBackDelegate));
    }
}
