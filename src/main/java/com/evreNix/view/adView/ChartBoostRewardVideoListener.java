/*
 * Maps rewarded-video SDK callbacks for this placement onto the owning ChartBoostRewardVideo's
 * lifecycle and reward calls. It is reached through ChartBoostHelperListener's per-location
 * routing.
 */
package com.evreNix.view.adView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

class ChartBoostRewardVideoListener extends ChartboostDelegate {
    final ChartBoostRewardVideo video;

    ChartBoostRewardVideoListener(ChartBoostRewardVideo video) {
        this.video = video;
    }

    @Override
    public boolean shouldDisplayRewardedVideo(String location) {
        return false;
    }

    @Override
    public void didCacheRewardedVideo(String location) {
        video.adLoaded(true);
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        // The error is logged by enum name with code 0, before the failure is reported.
        video.logMessage(Chartboost.class.getSimpleName(), 0, error.name());
        video.adLoadFailed();
    }

    @Override
    public void didDisplayRewardedVideo(String location) {
        video.adShowed();
    }

    @Override
    public void didClickRewardedVideo(String location) {
        video.adClicked();
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        // Any completion grants the reward; the reward amount from the SDK is ignored.
        video.adRewarded();
    }

    @Override
    public void didCloseRewardedVideo(String location) {
        // Closing ends the ad whether or not the reward was granted.
        video.adClosed();
    }
}
