package com.google.android.gms.ads.rewarded;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt).
 */
public interface RewardItem {
}
