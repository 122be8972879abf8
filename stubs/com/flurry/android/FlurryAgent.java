package com.flurry.android;

import android.content.Context;

/**
 * Plain stand-in for Flurry Analytics (not served): the builder takes the project's settings and
 * build() starts nothing. Nothing is uploaded.
 */
public class FlurryAgent {
    public static class Builder {
        /**
         * Each setting is ignored here; Flurry applies them when the agent is built.
         */
        public Builder withDataSaleOptOut(boolean optOut) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withPerformanceMetrics(int metrics) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
