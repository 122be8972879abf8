/*
 * Wraps a Google Mobile Ads interstitial as one ad slot. init passes the slot's ad id to
 * AdmobHelper, loadAd builds the InterstitialAd and its listener once and then requests an ad, and
 * showAd displays a loaded ad on the UI thread. SDK callbacks are turned into the base class's
 * adLoaded, adLoadFailed, adClosed and adClicked reports.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

class AdmobVideo extends AdViewBase {

    InterstitialAd mInterstitialAd;

    @Override
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        AdmobHelper.init(activity, getAdId());
    }

    AdmobVideo(AdInfoData data, String id) {
        super(data, id);
    }

    @Override
    public void onDestroy() {
        AdmobHelper.destroy();
        super.onDestroy();
    }

    //加载广告
    @Override
    public void loadAd() {
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        // The ad object and its listener are created once and reused for every later request;
        // leaving the app through the ad is reported as a click.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(mInsActivity);
            mInterstitialAd.setAdUnitId(getAdId());

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded(true);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    logMessage(InterstitialAd.class.getName(), errorCode.getCode(), errorCode.getMessage());
                    adLoadFailed();
                }

                @Override
                public void onAdClosed() {
                    adClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    adClicked();
                }
            });
        }
        // A request already in flight is not repeated. The request event and loading mark are
        // recorded before loadAd starts the request.
        if (!isLoading()) {
            sendRequestEvent();
            recordLoading();
            AdRequest.Builder builder = AdmobHelper.getBuilder();
            mInterstitialAd.loadAd(builder.build());
        }
    }

    @Override
    public void showAd(Object[] data) {
        super.showAd(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no ad is loaded, showAd does nothing and reports no failure.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    adShowed();
                }
            }
        });
    }

}
