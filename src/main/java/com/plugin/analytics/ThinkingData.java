/*
 * Wraps the ThinkingAnalytics SDK. active creates the shared instance, optionally in debug mode,
 * for a token and endpoint. It stores the token and a weak Context reference and starts
 * ThinkingDataSetupTask on a new thread. Later calls fetch the instance again with
 * ThinkingAnalyticsSDK.sharedInstance and the stored token, and most calls that reach the SDK
 * catch their exceptions. sendEvent adds common fields from the public static fields and
 * preferences, and it and the three property setters use the stored Context. They therefore do
 * nothing unless active has run and onDestroy has not cleared it.
 */
package com.plugin.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.calbetor.lib.base.Tools;
import com.google.ana.ThinkingDataSetupTask;
import lansavan.cd.sdk.StringMap;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import lansavan.cd.sdk.tools.ResourcesHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Process TD analytics event
 */
public class ThinkingData {
    /**
     * Common fields appended by sendEvent as lan, tf_plugin_version, sdk_retention_day, pn,
     * sdk_play_day, idfa, app_code and sdk_code; strings start empty and ints at 0.
     */
    public static String language = "";
    public static String pluginVersion = "";
    public static int retentionDay;
    public static String packageName = "";
    public static int playDay;
    public static String idfa = "";
    public static int appCode;
    public static int sdkCode;
    /**
     * Set by active and used by every later sharedInstance lookup, so it is null before active.
     */
    private static String appToken;
    /**
     * Null before active and after onDestroy; sendEvent and the property setters go through it.
     */
    public static WeakReference<Context> activityRef = null;

    public static void active(Context context, String appToken, String acUrl, boolean isDebug) {
        ThinkingData.appToken = appToken;
        // The debug path builds a TDConfig in DEBUG mode and turns on track logging; otherwise the
        // shared instance is created directly from token and endpoint.
        if (isDebug) {
            TDConfig config = TDConfig.getInstance(context, appToken, acUrl);
            config.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.sharedInstance(config);
            ThinkingAnalyticsSDK.enableTrackLog(true);
        } else {
            ThinkingAnalyticsSDK.sharedInstance(context, appToken, acUrl);
        }
        // Only a weak reference is kept, so events stop being sent once the Context is collected.
        activityRef = new WeakReference<>(context);
        // Each call starts a new thread running ThinkingDataSetupTask with the context.
        new Thread(new ThinkingDataSetupTask(context)).start();
    }

    public static void setUserId(Activity context, String userId) {
        try {
            // Looks the instance up with the given Activity rather than activityRef, so it does
            // not depend on that reference.
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appToken);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.login(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserProperty(JSONObject param) {
        try {
            // Before active or after onDestroy, activityRef is null and the resulting exception is
            // caught, so the property is silently dropped. The added and once setters below behave
            // the same way.
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appToken);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.user_set(param);
            }
        } catch (Exception ignored) {
        }
    }

    public static void setAddedProperty(JSONObject param) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appToken);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.user_add(param);
            }
        } catch (Exception ignored) {
        }
    }

    public static void setOnceProperty(JSONObject param) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appToken);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.user_setOnce(param);
            }
        } catch (Exception ignored) {
        }
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
        // Only the Context reference is cleared. The token and SDK instance stay, but sendEvent
        // and the three property setters above stop reaching the SDK.
        activityRef = null;
    }

    public static void sendEvent(String event, String param) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        JSONObject jsonObject;
        try {
            // A null or malformed param falls back to an empty object, so the event is still
            // tracked with the common fields.
            jsonObject = new JSONObject(param);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }

        // groupA and groupC come from the "w" preferences and are the string "null" when absent.
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(activityRef.get(), "w");
        try {
            // Common fields are put after the caller's, so a caller key such as pn is overwritten.
            jsonObject.put("lan", language);
            jsonObject.put("pn", packageName);
            jsonObject.put("tf_plugin_version", pluginVersion);
            jsonObject.put("idfa", idfa);
            jsonObject.put("groupA", sharedPreferencesUtils.get("groupA", "null"));
            jsonObject.put("groupC", sharedPreferencesUtils.get("groupC", "null"));
            jsonObject.put("sdk_play_day", playDay);
            jsonObject.put("sdk_retention_day", retentionDay);
            jsonObject.put("app_code", appCode);
            jsonObject.put("sdk_code", sdkCode);

        } catch (Exception ignored) {
        }

        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appToken);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.track(event, jsonObject);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The bridge's start: the token is the app's string "sdk_thinkingdata_key"; without it
     * ThinkingData stays off.
     */
    public static void initWithActivity(Context context) {
        int tokenId = ResourcesHelper.getStringId(context, StringMap.KeyOfThinkingDataKey);
        if (tokenId == 0) {
            return;
        }
        // Unlike AnalyticsControl.activeThinkingData, this does not set
        // AnalyticsControl.thinkingLog, so the methods gated on that flag stay off.
        active(context, context.getString(tokenId), Tools.getConfigUrl(context, "url_td"), false);
    }

    /**
     * Sent when the app comes back from the background; isFirst tells a process's first session.
     */
    public static void sendNewSessionEvent(boolean isFirst) {
        try {
            JSONObject object = new JSONObject();
            // For example, true gives sdk_new_session with {"sdk_is_first_session":true} plus the
            // common fields.
            object.put("sdk_is_first_session", isFirst);
            sendEvent("sdk_new_session", object.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * One step of the start, in order, as the event "sdk_launch_chart".
     */
    public static void sendLaunchChart(String name) {
        try {
            JSONObject object = new JSONObject();
            // For example, "splash" gives sdk_launch_chart with {"sdk_launch_step":"splash"} plus
            // the common fields.
            object.put("sdk_launch_step", name);
            sendEvent("sdk_launch_chart", object.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Like sendEvent, without the common fields.
     */
    public static void sendEventWithoutDefaultProperty(String event, JSONObject param) {
        if (TextUtils.isEmpty(event) || activityRef == null || activityRef.get() == null) {
            return;
        }
        // Unlike sendEvent, there is no try/catch here, and a null param is sent as an empty
        // object.
        ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appToken);
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.track(event, param != null ? param : new JSONObject());
        }
    }

    public static String getSysLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Only Chinese gets the country appended: zh with CN gives zh_CN, while en with US stays
        // en.
        if (language.equals("zh")) {
            language = language + "_" + country;
        }
        return language;
    }

    public static void setUserProperties(Activity context, JSONObject param) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appToken);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.user_set(param);
            }
        } catch (Exception ignored) {
        }
    }

    public static String getUserDistinctId(Context context) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appToken);
            if (thinkingAnalyticsSDK != null) {
                return thinkingAnalyticsSDK.getDistinctId();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static void setPublicEventProperties(Context context, JSONObject jsonObject) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appToken);
            if (thinkingAnalyticsSDK != null) {
                // The ThinkingAnalytics SDK adds super properties to each later tracked event;
                // AnalyticsControl calls them public event properties.
                thinkingAnalyticsSDK.setSuperProperties(jsonObject);
            }
        } catch (Exception ignored) {
        }
    }

    public static void clearPublicEventProperty(Context context, String propertyName) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appToken);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.unsetSuperProperty(propertyName);
            }
        } catch (Exception ignored) {
        }
    }

    public static void clearPublicEventProperties(Context context) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appToken);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.clearSuperProperties();
            }
        } catch (Exception ignored) {
        }
    }
}
