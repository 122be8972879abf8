package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Small working replacement for the ThinkingData analytics SDK (not served here). One instance a
 * token; it keeps what it is given instead of uploading it: the tracked events (each with its
 * properties, the super properties and "#time", calibrated when a server time was given), the
 * user properties (set, added, set once) and the account id. The distinct id is made once an
 * install and kept in preferences.
 */
public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static long timeOffset;
    private static boolean trackLog;

    /** Each event tracked, in order: {"#event_name": name, properties...}. */
    public final List<JSONObject> events = new ArrayList<>();
    public final JSONObject userProperties = new JSONObject();
    public final JSONObject superProperties = new JSONObject();
    public String accountId;

    private final TDConfig config;
    private final String distinctId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        SharedPreferences prefs = config.context.getSharedPreferences("thinkingdata", Context.MODE_PRIVATE);
        String id = prefs.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", id).apply();
        }
        distinctId = id;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.token);
        if (sdk == null || sdk.config.context != config.context) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.token, sdk);
        }
        return sdk;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String url) {
        if (context == null || appId == null) {
            return null;
        }
        return sharedInstance(TDConfig.getInstance(context, appId, url));
    }

    /** The instance made before for this token, or null when there is none. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        return sdk != null && context != null && sdk.config.context == context.getApplicationContext() ? sdk : null;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    /** Events tracked from now on carry the server's time rather than the device's. */
    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void track(String eventName, JSONObject properties) {
        // Events here carry no #distinct_id or #account_id, which ThinkingData adds to each event
        // it sends.
        JSONObject event = new JSONObject();
        try {
            event.put("#event_name", eventName);
            event.put("#time", System.currentTimeMillis() + timeOffset);
            copy(superProperties, event);
            if (properties != null) {
                copy(properties, event);
            }
        } catch (Exception e) {
            Log.e(TAG, "bad event properties: " + e.getMessage());
            return;
        }
        synchronized (events) {
            events.add(event);
        }
        if (trackLog || config.mode != TDConfig.ModeEnum.NORMAL) {
            Log.i(TAG, "track " + event);
        }
    }

    public synchronized void user_set(JSONObject properties) {
        try {
            copy(properties, userProperties);
        } catch (Exception ignored) {
        }
    }

    /** Adds each number to the property's current value (0 when unset). */
    public synchronized void user_add(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = properties.opt(key);
            if (value instanceof Number) {
                try {
                    userProperties.put(key, userProperties.optDouble(key, 0) + ((Number) value).doubleValue());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Sets only the properties that have no value yet. */
    public synchronized void user_setOnce(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!userProperties.has(key)) {
                try {
                    userProperties.put(key, properties.opt(key));
                } catch (Exception ignored) {
                }
            }
        }
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        try {
            copy(properties, superProperties);
        } catch (Exception ignored) {
        }
    }

    public synchronized void unsetSuperProperty(String name) {
        superProperties.remove(name);
    }

    public synchronized void clearSuperProperties() {
        Iterator<String> keys = superProperties.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
    }

    private static void copy(JSONObject from, JSONObject to) throws Exception {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
