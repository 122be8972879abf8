package cn.thinkingdata.analytics;

/**
 * Small working replacement for the newer package of the ThinkingData SDK (not served here): the
 * one member the code calls, handed to the same replacement as cn.thinkingdata.android.
 */
public class ThinkingAnalyticsSDK {
    public static void calibrateTime(long timestamp) {
        cn.thinkingdata.android.ThinkingAnalyticsSDK.calibrateTime(timestamp);
    }
}
