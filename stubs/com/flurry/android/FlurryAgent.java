package com.flurry.android;

import android.content.Context;

/**
 * Small replacement for Flurry Analytics (not served): the builder keeps its settings, and build()
 * records the API key and those settings as the active session setup. Nothing is uploaded.
 */
public class FlurryAgent {
    private static String sApiKey;
    private static Builder sSettings;

    public static boolean isInitialized() {
        return sApiKey != null;
    }

    public static String getApiKey() {
        return sApiKey;
    }

    public static class Builder {
        boolean dataSaleOptOut;
        boolean captureUncaughtExceptions;
        boolean includeBackgroundSessions;
        int logLevel;
        int performanceMetrics;

        public Builder withDataSaleOptOut(boolean optOut) {
            dataSaleOptOut = optOut;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            includeBackgroundSessions = include;
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder withPerformanceMetrics(int metrics) {
            performanceMetrics = metrics;
            return this;
        }

        public void build(Context context, String apiKey) {
            sSettings = this;
            sApiKey = apiKey;
        }
    }
}
