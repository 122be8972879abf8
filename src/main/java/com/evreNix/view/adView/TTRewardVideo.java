/*
 * Loads and shows a rewarded video ad. init starts the SDK and builds a slot sized to the screen,
 * with a reward amount of 1 and an orientation that follows the device. loadAd creates a new
 * native loader for each request, and mLoadListener stores the loaded ad and attaches
 * mShowListener. showAd plays the stored ad or reports a failed reward. mShowListener turns show,
 * click, close, error and verification events into base-class reports, and the reward outcome
 * depends on the success flag of onRewardVerify.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calbetor.lib.base.Tools;

public class TTRewardVideo extends AdViewBase {
    private TTAdNative mTTAdNative;
    TTRewardVideoAd mRewardVideo;
    private String mAppK;
    private String mPlacementId;
    private AdSlot mAdSlot;

    /**
     * The ad id is split into two parts, the app key first and the placement id second.
     */
    TTRewardVideo(AdInfoData data, String channelAdId) {
        super(data, channelAdId);
        String[] ids = spiltID(2, getAdId());
        mAppK = ids[0];
        mPlacementId = ids[1];
    }

    @Override
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        // With either id empty, the SDK is not started and mAdSlot stays unset.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK))
            return;

        TTAdHelper.doInit(mInsActivity, mAppK);

        mAdSlot = new AdSlot.Builder()
                .setCodeId(mPlacementId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(Tools.getWindowSize(mInsActivity).width, Tools.getWindowSize(mInsActivity).height)
                .setRewardName("") // 奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("")//用户id
                .setOrientation(Tools.isPortrait(mInsActivity) ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)//期望视频的播放方向
                .build();
    }

    @Override
    public void loadAd() {
        // Only the placement id is checked here before loading.
        if (TextUtils.isEmpty(mPlacementId)) {
            adLoadFailed();
            return;
        }

        // A usable cached ad is reported again without a new request.
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }

        if (isLoading())
            return;

        sendRequestEvent();
        recordLoading();

        // A fresh native loader is created for each request, after the loading state is recorded.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mInsActivity);
        mTTAdNative.loadRewardVideoAd(mAdSlot, mLoadListener);
    }

    @Override
    public void showAd(Object[] args) {
        super.showAd(args);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no ad is stored, nothing is shown and a reward failure is reported instead.
                if (mRewardVideo != null) {
                    mRewardVideo.showRewardVideoAd(mInsActivity);
                    return;
                }
                adRewardFailed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRewardVideo != null) {
            mRewardVideo.setRewardAdInteractionListener(null);
            mRewardVideo = null;
        }

        TTAdHelper.onDestroy();
    }

    private TTAdNative.RewardVideoAdListener mLoadListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            adLoadFailed();
            // The log gets a fixed message and code 0, not the SDK's own code and message.
            logMessage(TTAdSdk.class.getSimpleName(), 0, "VideoLoadError");
        }

        @Override
        public void onRewardVideoCached() {

        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // Success is reported before the ad is stored and its listener attached.
            adLoaded(true);

            mRewardVideo = ad;
            mRewardVideo.setRewardAdInteractionListener(mShowListener);
        }
    };

    TTRewardVideoAd.RewardAdInteractionListener mShowListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            adShowed();
        }

        @Override
        public void onAdVideoBarClick() {
            adClicked();
        }

        @Override
        public void onAdClose() {
            adClosed();
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onVideoError() {
            logMessage(TTAdSdk.class.getSimpleName(), 0, "VideoError");
            adRewardFailed();
        }

        @Override
        public void onRewardVerify(boolean success, int amount, String name) {
            if (success)
                adRewarded();
            else
                adRewardFailed();
        }

        @Override
        public void onSkippedVideo() {

        }
    };
}
