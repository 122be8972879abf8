package cn.thinkingdata.android;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Small replacement for ThinkingData's SDK (not served): one instance per app id, keeping the events
 * (with the super properties merged in), the user properties and the account id it is given. Nothing
 * is uploaded.
 */
public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    private static boolean sTrackLog;

    public final TDConfig config;
    public final List<String> events = new ArrayList<>();
    public final List<JSONObject> eventProperties = new ArrayList<>();
    public final JSONObject userProperties = new JSONObject();
    private final JSONObject superProperties = new JSONObject();
    private final String distinctId = UUID.randomUUID().toString();
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = sInstances.get(config.token);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            sInstances.put(config.token, sdk);
        }
        return sdk;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return sharedInstance(TDConfig.getInstance(context, appId, serverUrl));
    }

    /** The instance made before for this app id, or null. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        return sInstances.get(appId);
    }

    public static void enableTrackLog(boolean enable) {
        sTrackLog = enable;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public String getLoginId() {
        return accountId;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        try {
            copy(superProperties, all);
            if (properties != null) {
                copy(properties, all);
            }
        } catch (Exception ignored) {
        }
        events.add(eventName);
        eventProperties.add(all);
        if (sTrackLog) {
            System.out.println("ThinkingData track " + eventName + " " + all);
        }
    }

    public synchronized void user_set(JSONObject properties) {
        try {
            copy(properties, userProperties);
        } catch (Exception ignored) {
        }
    }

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

    public synchronized void user_add(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                userProperties.put(key, userProperties.optDouble(key, 0) + properties.getDouble(key));
            } catch (Exception ignored) {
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
        List<String> names = new ArrayList<>();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        for (String name : names) {
            superProperties.remove(name);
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
