package com.facebook.ads;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt).
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
