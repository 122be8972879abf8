package com.facebook.ads;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt).
 */
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
