/*
 * Wraps a DIYFacebook interstitial in the AdViewBase lifecycle: it creates the SDK object once,
 * reuses it, and forwards SDK events to the base callbacks. A successful SDK load is reported
 * through adLoaded(true). showAd runs on the UI thread and shows the ad only after the SDK object
 * reports it is loaded, so a show before loading finishes does nothing.
 */
package com.evreNix.view.adView;

import com.evreNix.data.AdInfoData;
import com.pl.ads.DIYFacebook;
import com.pl.ads.view.DIYadsListener;

class DIYFacebookInterstitial extends AdViewBase {
    DIYFacebook mInterstitialAd;

    DIYFacebookInterstitial(AdInfoData data, String mediationId) {
        super(data, mediationId);
    }

    @Override
    public void showAd(Object[] arg) {
        super.showAd(arg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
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
            mInterstitialAd = new DIYFacebook(mInsActivity, getAdId(), 3, new DIYadsListener() {
                @Override
                public void onAdsLoaded() {
                    adLoaded(true);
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

        // The loading guard stops a second loadAd call from starting another request while one is
        // pending. Here the request event is sent before loading is recorded.
        if (!isLoading()) {
            sendRequestEvent();
            recordLoading();
            mInterstitialAd.loadAds();
        }

    }
}
