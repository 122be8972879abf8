package com.facebook.ads;

import android.content.Context;

/**
 * Plain stand-in for Facebook Audience Network (not served; the ad service is not rebuilt).
 */
public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        // This returns the package name, not a real bidder token.
        return context.getPackageName();
    }
}
