package com.caltanix.sdk.utils;

import android.util.Log;

import com.caltanix.sdk.rumproxy.CGRumProxy;
import com.caltanix.sdk.utils.LogUtils.CGLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's log. Records go to the Android log while logging is on; records of the rum channel
 * are also handed to RUM for upload.
 */
public class LogUtil {
    public enum LogType {d, e, m}

    public enum NetLogType {rum}

    private static boolean LOG = true;

    public static void setLOG(boolean log) {
        LOG = log;
    }

    /**
     * Prints at ERROR for e, INFO for m and DEBUG for d. Only the rum channel is forwarded, and it
     * is forwarded even while printing is off.
     */
    public static void terminal(LogType type, NetLogType netType, String tag, String msg) {
        print(type == LogType.e ? Log.ERROR : type == LogType.m ? Log.INFO : Log.DEBUG, tag, msg);
        if (netType == NetLogType.rum) {
            CGRumProxy.getInstance().traceRum(tag, type.name(), msg);
        }
    }

    public static void terminal(CGLog log) {
        CGLog.LogLevel level = log.getLogLevel();
        int priority = level == CGLog.LogLevel.e ? Log.ERROR : level == CGLog.LogLevel.w ? Log.WARN
                : level == CGLog.LogLevel.m ? Log.INFO : Log.DEBUG;
        print(priority, log.getTag(), log.getParamsJson());
        if (log.getLogType() == CGLog.LogType.rum) {
            CGRumProxy.getInstance().traceRum(log);
        }
    }

    /**
     * setLOG(false) silences only this; RUM forwarding goes on. A null tag prints as "CGSdk" and a
     * null message as "null".
     */
    private static void print(int priority, String tag, String msg) {
        if (LOG) {
            Log.println(priority, tag == null ? "CGSdk" : tag, String.valueOf(msg));
        }
    }

    /** The JSON text indented for reading, after the prefix; other text is returned as given. */
    public static String getJsonFormate(String json, String prefix) {
        // A null json fails at trim, so the result is the prefix followed by "null".
        String body = json;
        try {
            String trimmed = json.trim();
            body = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2);
        } catch (Exception ignored) {
            // not JSON: keep the text
        }
        return prefix + body;
    }
}
