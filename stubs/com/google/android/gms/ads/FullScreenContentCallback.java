package com.google.android.gms.ads;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt).
 */
public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
