/*
 * Wraps one IronSource demand-only interstitial placement as an ad view. The constructor splits
 * the ad id into an app key and a placement id. loadAd starts the SDK with the app key through
 * IronSourceHelper, registers mListener for the placement and then requests a load. The listener
 * turns SDK callbacks into the base class's loaded, failed, shown, closed and clicked events.
 * showAd checks readiness on the UI thread and shows the ad behind showMaskBeforeAd, or reports a
 * load failure when nothing is ready.
 */
package com.evreNix.view.adView;

import android.text.TextUtils;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

/**
 * 全屏广告，业务层的主键值 ad_id 包含 APPKEY 和 placementId 两部分
 *
 */
public class IronSourceInterstitial extends AdViewBase {

    String mPlacementId;
    private String mAppK;

    IronSourceInterstitial(AdInfoData adInfoData, String adId) {
        super(adInfoData, adId);
        // The ad id holds two parts: index 0 is the app key passed to initSDK, and index 1 is the
        // placement id used by isReady, showAd and loadAd.
        String[] split = spiltID(2, getAdId());
        mAppK = split[0];
        mPlacementId = split[1];
    }

    @Override
    public String isReady() {
        // Readiness is returned as the string "true" or "false"; a null placement gives "false"
        // without asking the SDK.
        if (mPlacementId != null && IronSource.isISDemandOnlyInterstitialReady(mPlacementId)) {
            return "true";
        }
        return "false";
    }

    @Override
    public void showAd(final Object[] param) {
        super.showAd(param);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again when the UI task actually runs; if nothing is ready,
                // the caller gets a load failure instead of silence.
                if (mPlacementId != null && IronSource.isISDemandOnlyInterstitialReady(mPlacementId)) {
                    showMaskBeforeAd(new OnCallbackListener() {
                        @Override
                        public void onCallback() {
                            // The interstitial is shown only from the mask callback, so the mask
                            // is up before the ad opens.
                            IronSource.showISDemandOnlyInterstitial(mPlacementId);
                        }
                    });
                } else {
                    adLoadFailed();
                }
            }
        });
    }

    @Override
    public void loadAd() {
        // A missing app key or placement fails at once, before the SDK is initialized or any
        // listener is added.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK)) {
            adLoadFailed();
            return;
        }
        // A cached ad is checked before the loading flag, so it is reported as loaded even while a
        // request is pending.
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        if (isLoading()) {
            return;
        }
        //init sdk
        IronSourceHelper.initSDK(mInsActivity, mAppK);
        //add listener
        IronSourceHelper.addInterstitialListener(mPlacementId, mListener);

        // Loading is recorded before the SDK call, so a repeated loadAd stops at the isLoading
        // check instead of sending a second request.
        recordLoading();
        sendRequestEvent();
        IronSource.loadISDemandOnlyInterstitial(mPlacementId);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mInsActivity != null)
            IronSourceHelper.onResume(mInsActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInsActivity != null)
            IronSourceHelper.onPause(mInsActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IronSourceHelper.onDestroy();
    }

    /**
     * The listener is registered only for this placement, so every callback ignores instanceId.
     */
    private ISDemandOnlyInterstitialListener mListener = new ISDemandOnlyInterstitialListener() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            adLoaded(true);
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
            adLoadFailed();
            logMessage(IronSource.class.getName(), error.getErrorCode(), error.getErrorMessage());
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            adShowed();
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            adClosed();
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
            // A show failure is logged and ends the show as a close, so the mask is dismissed.
            logMessage(IronSource.class.getSimpleName(), error.getErrorCode(), error.getErrorMessage());
            adClosed();
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            adClicked();
        }
    };
}
