package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt).
 */
public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(AdError error) {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
