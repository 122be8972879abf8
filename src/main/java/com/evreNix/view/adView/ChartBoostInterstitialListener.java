/*
 * Maps interstitial SDK callbacks for this placement onto the owning ChartBoostInterstitial's
 * lifecycle calls. It is reached only through ChartBoostHelperListener's per-location routing.
 */
package com.evreNix.view.adView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

class ChartBoostInterstitialListener extends ChartboostDelegate {
    final ChartBoostInterstitial interstitial;

    ChartBoostInterstitialListener(ChartBoostInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void didCacheInterstitial(String location) {
        // Passes true to adLoaded to mark a fresh cache. The no-argument form is used when loadAd
        // finds an ad already usable.
        interstitial.adLoaded(true);
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        interstitial.adLoadFailed();
        // The log uses code 0 because the impression error supplies only its text here.
        interstitial.logMessage(Chartboost.class.getName(), 0, error.toString());
    }

    @Override
    public void didCloseInterstitial(String location) {
        interstitial.adClosed();
    }

    @Override
    public void didDisplayInterstitial(String location) {
        interstitial.adShowed();
    }

    @Override
    public void didClickInterstitial(String location) {
        interstitial.adClicked();
    }
}
