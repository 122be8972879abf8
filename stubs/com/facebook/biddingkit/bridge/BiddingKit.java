package com.facebook.biddingkit.bridge;

import android.content.Context;

/**
 * Plain stand-in for Facebook Bidding Kit (an ad service, not rebuilt).
 */
public class BiddingKit {
    public static void setDebugBuild(boolean debug) {
    }

    public static void init(Context context) {
    }
}
