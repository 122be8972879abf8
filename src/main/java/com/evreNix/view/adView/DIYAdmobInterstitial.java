/*
 * Wraps a DIYAdmob interstitial in the AdViewBase lifecycle. loadAd creates the SDK object once
 * and reuses it for later loads, and it starts a request only when none is already in flight. The
 * listener forwards the SDK's load, error, click and close events to the base callbacks. showAd
 * runs on the UI thread and reports a show whenever an SDK object exists.
 */
package com.evreNix.view.adView;

import com.evreNix.data.AdInfoData;
import com.pl.ads.DIYAdmob;
import com.pl.ads.view.DIYadsListener;

class DIYAdmobInterstitial extends AdViewBase {
    DIYAdmob mInterstitialAd;

    DIYAdmobInterstitial(AdInfoData data, String mediationId) {
        super(data, mediationId);
    }

    @Override
    public void showAd(Object[] arg) {
        super.showAd(arg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null) {
                    mInterstitialAd.showAds(mInsActivity);
                    adShowed();
                }
            }
        });
    }

    @Override
    public void loadAd() {
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        // 如果未创建广告则去创建
        if (mInterstitialAd == null) {
            // The object is created lazily and then kept, so the listener is attached once and
            // repeated loadAd calls reuse the same object.
            mInterstitialAd = new DIYAdmob(mInsActivity, getAdId(), new DIYadsListener() {
                @Override
                public void onAdsLoaded() {
                    adLoaded();
                }

                @Override
                public void onAdError() {
                    adLoadFailed();
                }

                @Override
                public void onAdClicked() {
                    adClicked();
                }

                @Override
                public void onAdClosed() {
                    adClosed();
                }
            });
        }

        if (!isLoading()) {
            recordLoading();
            sendRequestEvent();
            mInterstitialAd.loadAds();
        }

    }
}
