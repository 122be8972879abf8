/*
 * Rewarded video callbacks for the ready, completed and failed states.
 */
package com.adListener;

public interface RewardedVideoListener {
    void rewaredVideoReady();
    void rewaredVideoCompleted();
    void rewardVideoFailed();
}
