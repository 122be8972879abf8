package com.flurry.android;

/**
 * Small replacement for Flurry's performance-metric flags (not served).
 */
public class FlurryPerformance {
    public static final int COLD_START = 1;
    public static final int SCREEN_TIME = 2;
    public static final int ALL = COLD_START | SCREEN_TIME;
}
