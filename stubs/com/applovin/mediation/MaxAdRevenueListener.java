package com.applovin.mediation;

/**
 * Plain stand-in for AppLovin MAX (the ad service itself is not rebuilt here).
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
