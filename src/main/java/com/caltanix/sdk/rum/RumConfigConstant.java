package com.caltanix.sdk.rum;

/** App id and key of the alarm channel (the "rum" config's alarm_app_id / alarm_app_key). */
public class RumConfigConstant {
    /**
     * Each new CGRumImpl overwrites both values; before the first one they stay empty.
     */
    static String alarmAppTag = "";
    static String alarmAppKey = "";

    public static void setAlarm(String tag, String key) {
        alarmAppTag = tag;
        alarmAppKey = key;
    }

    public static String getAlarmAppTag() {
        return alarmAppTag;
    }

    public static String getAlarmAppKey() {
        return alarmAppKey;
    }
}
