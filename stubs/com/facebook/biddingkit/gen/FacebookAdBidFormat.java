package com.facebook.biddingkit.gen;

/**
 * Plain stand-in for Facebook Bidding Kit (an ad service, not rebuilt).
 */
public enum FacebookAdBidFormat {
    BANNER_HEIGHT_50, INTERSTITIAL, REWARDED_VIDEO, INSTREAM_VIDEO, NATIVE, NATIVE_BANNER
}
