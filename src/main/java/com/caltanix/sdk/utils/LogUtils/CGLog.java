package com.caltanix.sdk.utils.LogUtils;

import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One log record: a tag, a level, an optional channel (rum: also uploaded) and its named fields.
 */
public class CGLog implements Proguard {
    public enum LogLevel {d, e, m, w}

    public enum LogType {rum}

    protected String tag;
    /**
     * A record whose level is never set prints at DEBUG.
     */
    protected LogLevel logLevel = LogLevel.d;
    protected LogType logType;
    /**
     * Insertion-ordered. Setting a key again replaces its value and keeps its first place.
     */
    protected final Map<String, Object> params = new LinkedHashMap<>();

    public String getTag() {
        return tag;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public LogType getLogType() {
        return logType;
    }

    public Object get(String key) {
        return params.get(key);
    }

    /** The record's fields as one JSON object text. */
    public String getParamsJson() {
        // Built anew on each call, so it reflects fields added since the last call.
        return new JSONObject(params).toString();
    }

    @Override
    public String toString() {
        return getParamsJson();
    }
}
