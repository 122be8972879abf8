package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.ads.StandInAds;

/** Plain stand-in for the Pangle (TT) ad SDK (not served): only the members the project calls. */
public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final int rewardAmount;
    private final String rewardName;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(int rewardAmount, String rewardName) {
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
        listener = l;
    }

    /**
     * No video plays in this stub; each show reports completion and a verified reward with the
     * slot's amount and name.
     */
    public void showRewardVideoAd(Activity activity) {
        if (shown) return;
        shown = true;
        StandInAds.post(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, rewardAmount, rewardName);
            listener.onAdClose();
        });
    }
}
