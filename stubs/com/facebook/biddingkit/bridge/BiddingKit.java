package com.facebook.biddingkit.bridge;

import android.content.Context;

/**
 * Plain stand-in for Facebook Bidding Kit (an ad service, not rebuilt).
 */
public class BiddingKit {
    private static boolean debugBuild;
    private static boolean initialized;

    public static void setDebugBuild(boolean debug) {
        debugBuild = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }
}
