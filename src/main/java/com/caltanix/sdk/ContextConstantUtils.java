/*
 * Process-wide SDK state held in static fields: the application context, weak references to the
 * main and current activities, the SDK config, the request header derived from it, the shared
 * current user, the session key and a key-value map that modules share. setConfig must run before
 * the game id, game key and header carry real values; until then the getters read an empty JSON
 * object. Context lookups fall back from the current activity to the main activity to the
 * application.
 */
package com.caltanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.caltanix.sdk.internal.UserInfo;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state of the SDK: the application and its activities, the game's id and key from
 * the SDK config, the current user and session, and a small key-value store shared by modules.
 */
public class ContextConstantUtils {
    public static final String SDK_VERSION = "4.5.0";
    public static boolean IS_CHINA = false;
    /**
     * Overwritten by each setConfig from "offline_game"; isOffLineMode reads it.
     */
    public static boolean IS_OFFLINE_GAMES = false;

    /**
     * May also be filled lazily by getCurrentContext.
     */
    private static Context applicationContext;
    /**
     * Weak, so a finished activity can be collected; starting with empty references lets get()
     * return null instead of failing.
     */
    private static WeakReference<Activity> mainActivity = new WeakReference<>(null);
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static final UserInfo currentUser = new UserInfo();
    /**
     * Reads and writes lock on this map itself.
     */
    private static final Map<String, Object> normalKV = new HashMap<>();
    /**
     * Rebuilt by setConfig; getRequestHeader hands out this live map.
     */
    private static final Map<String, String> requestHeader = new HashMap<>();
    private static JSONObject config = new JSONObject();
    private static String sessionKey = "";

    static void setApplicationContext(Context context) {
        // Keeps the application context, so an Activity passed in is not held; context must be
        // non-null.
        applicationContext = context.getApplicationContext();
    }

    static void setMainActivity(Activity activity) {
        mainActivity = new WeakReference<>(activity);
        // The main activity also becomes current until setCurrentActivity replaces it.
        currentActivity = new WeakReference<>(activity);
    }

    static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    static void setConfig(JSONObject sdkConfig) {
        // Assigned before the header is built so getGameId reads the new config;
        // {"game_id":"42","offline_game":true} gives header {game_id=42, sdk_version=4.5.0} and
        // offline mode on.
        config = sdkConfig;
        IS_OFFLINE_GAMES = sdkConfig.optBoolean("offline_game", false);
        // Drops entries of an earlier config.
        requestHeader.clear();
        requestHeader.put("game_id", getGameId());
        requestHeader.put("sdk_version", SDK_VERSION);
    }

    public static JSONObject getConfig() {
        return config;
    }

    /** The application; before CGSdk starts, the one the framework is running. */
    public static Context getCurrentContext() {
        if (applicationContext == null) {
            try {
                // Reflection on ActivityThread.currentApplication; on failure or null the field
                // stays null, null is returned, and the next call tries again.
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) {
                    applicationContext = app;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applicationContext;
    }

    /** The activity in front when there is one, else the application. */
    public static Context getActiveContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : getCurrentContext();
    }

    public static Activity getCurrentActivity() {
        Activity activity = currentActivity.get();
        // Null when both activities are gone or were never set.
        return activity != null ? activity : mainActivity.get();
    }

    public static Activity getMainActivity() {
        return mainActivity.get();
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static String getUserId() {
        return currentUser.getUid();
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String key) {
        // Null becomes "", so getSessionKey never returns null.
        sessionKey = key == null ? "" : key;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getGameId() {
        // optString gives "" when the key is absent.
        return config.optString("game_id");
    }

    public static String getGameKey() {
        return config.optString("game_key");
    }

    public static Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    public static JSONObject getFpcsToolsConfig() {
        // Null when "fpcs_tools" is absent or not an object.
        return config.optJSONObject("fpcs_tools");
    }

    public static String getDdcommonWebConfig() {
        return config.optString("ddcommon_web", "[]");
    }

    public static boolean isOffLineMode() {
        return IS_OFFLINE_GAMES;
    }

    public static Object getNormalKV(String key) {
        synchronized (normalKV) {
            return normalKV.get(key);
        }
    }

    public static void setNormalKV(String key, Object value) {
        synchronized (normalKV) {
            normalKV.put(key, value);
        }
    }
}
