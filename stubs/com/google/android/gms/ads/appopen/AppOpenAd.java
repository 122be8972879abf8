package com.google.android.gms.ads.appopen;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt).
 */
public abstract class AppOpenAd {
    public abstract String getAdUnitId();
}
