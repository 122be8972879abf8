package com.chartboost.sdk.Banner;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public enum BannerSize {
    STANDARD, MEDIUM, LEADERBOARD;

    public static BannerSize fromInteger(int value) {
        return values()[Math.max(0, Math.min(value, values().length - 1))];
    }
}
