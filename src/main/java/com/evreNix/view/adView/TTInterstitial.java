/*
 * Loads and shows a full-screen video ad as an interstitial. init starts the SDK, creates the
 * native loader and builds a single-ad slot sized to the screen in its current orientation. loadAd
 * either reports the cached ad or sends a request to loadListener, which stores the ad and
 * attaches showLoader. showAd plays the stored ad after the base mask callback, and showLoader
 * forwards show, click and close events to the base class.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.calbetor.lib.base.Tools;

public class TTInterstitial extends AdViewBase {
    TTFullScreenVideoAd mInterstitialAd;
    TTAdNative mTTAdNative;

    private String mAppK;
    private String mPlacementId;
    private AdSlot mAdSlot;

    /**
     * The ad id is split into two parts, the app key first and the placement id second.
     */
    TTInterstitial(AdInfoData data, String channelAdId) {
        super(data, channelAdId);
        String[] ids = spiltID(2, getAdId());
        mAppK = ids[0];
        mPlacementId = ids[1];
    }

    @Override
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        // Returning here leaves mTTAdNative null. loadAd checks the same two ids first, so it
        // reports failure instead of using the missing loader.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK))
            return;

        TTAdHelper.doInit(mInsActivity, mAppK);
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mInsActivity);

        mAdSlot = new AdSlot.Builder()
                .setCodeId(mPlacementId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(Tools.getWindowSize(mInsActivity).width, Tools.getWindowSize(mInsActivity).height)
                .setAdCount(1)
                .setOrientation(Tools.isPortrait(mInsActivity) ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)
                .build();
    }

    @Override
    public void loadAd() {
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK)) {
            adLoadFailed();
            return;
        }

        // An ad that is already loaded and still usable is reported again instead of requesting
        // another.
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }

        if (isLoading())
            return;

        // The request event and the loading flag are recorded before the asynchronous call, so a
        // repeat call during the request stops at isLoading.
        sendRequestEvent();
        recordLoading();

        mTTAdNative.loadFullScreenVideoAd(mAdSlot, loadListener);

    }

    @Override
    public void showAd(final Object[] args) {
        super.showAd(args);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a loader or a stored ad, the call returns and nothing is shown.
                if (mTTAdNative == null || mInterstitialAd == null)
                    return;

                //展示广告前先显示蒙板
                showMaskBeforeAd(new OnCallbackListener() {
                    @Override
                    public void onCallback() {
                        mInterstitialAd.showFullScreenVideoAd(mInsActivity);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInterstitialAd != null) {
            // The listener is detached so the dropped ad sends no more events to this object.
            mInterstitialAd.setFullScreenVideoAdInteractionListener(null);
            mInterstitialAd = null;
        }
        TTAdHelper.onDestroy();
    }


    private TTAdNative.FullScreenVideoAdListener loadListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String msg) {
            logMessage(TTFullScreenVideoAd.class.getSimpleName(), code, msg);
            adLoadFailed();
        }

        @Override
        public void onFullScreenVideoCached() {
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            // Success is reported, and then the ad is stored and wired to showLoader.
            adLoaded(true);
            mInterstitialAd = ad;
            mInterstitialAd.setFullScreenVideoAdInteractionListener(showLoader);
        }
    };

    /**
     * Maps the ad's display events onto the base class's shown, clicked and closed reports; video
     * completion and skipping are ignored.
     */
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener showLoader = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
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
        public void onSkippedVideo() {
        }
    };
}
