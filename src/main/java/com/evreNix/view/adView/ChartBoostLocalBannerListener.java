/*
 * Turns ChartboostBanner events into ChartBoostLocalBanner state. A cache or show error reports a
 * failure and logs the error's code and name. A successful cache marks the ad loaded and reveals
 * the banner view. A click hides the banner and requests a new one, at most once per cached or
 * shown ad, guarded by mShouldRefresh.
 */
package com.evreNix.view.adView;

import android.view.View;

import com.chartboost.sdk.ChartboostBannerListener;
import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostClickError;
import com.chartboost.sdk.Events.ChartboostClickEvent;
import com.chartboost.sdk.Events.ChartboostShowError;
import com.chartboost.sdk.Events.ChartboostShowEvent;

class ChartBoostLocalBannerListener implements ChartboostBannerListener {
    final ChartBoostLocalBanner banner;

    ChartBoostLocalBannerListener(ChartBoostLocalBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAdCached(ChartboostCacheEvent event, ChartboostCacheError error) {
        if (error != null) {
            banner.adLoadFailed();
            banner.logMessage(ChartboostShowError.class.getSimpleName(), error.code.getErrorCode(), error.code.name());
        } else {
            // Arms the one-shot reload on click.
            banner.mShouldRefresh = true;
            banner.adLoaded(true);
            // Undoes the GONE set in onAdClicked, so a freshly cached banner is visible again.
            banner.mBottomBannerAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdShown(ChartboostShowEvent event, ChartboostShowError error) {
        if (error != null) {
            banner.adLoadFailed();
            banner.logMessage(ChartboostShowError.class.getSimpleName(), error.code.getErrorCode(), error.code.name());
        } else {
            banner.mShouldRefresh = true;
        }
    }

    @Override
    public void onAdClicked(ChartboostClickEvent event, ChartboostClickError error) {
        // Repeated clicks on the same ad trigger only one reload, because the flag stays false
        // until the next successful cache or show.
        if (banner.mShouldRefresh) {
            banner.mShouldRefresh = false;
            if (banner.mBottomBannerAdView != null) {
                banner.mBottomBannerAdView.setVisibility(View.GONE);
            }
            banner.loadAd_();
        }
    }
}
