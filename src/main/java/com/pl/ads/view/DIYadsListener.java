/*
 * Callbacks an ad view reports for load, error, click and close.
 */
package com.pl.ads.view;

public interface DIYadsListener {
    void onAdsLoaded();

    void onAdError();

    void onAdClicked();

    void onAdClosed();
}
