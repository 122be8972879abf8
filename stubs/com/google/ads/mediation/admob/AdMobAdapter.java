package com.google.ads.mediation.admob;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt).
 */
public final class AdMobAdapter {
}
