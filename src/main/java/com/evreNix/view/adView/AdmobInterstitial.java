/*
 * Loads and shows an AdMob interstitial through one InterstitialAd, created on the first load and
 * reused after that. loadAd requests an ad unless one is already usable or a request is in flight.
 * onUpdateTimer keeps mAdReady in step with the SDK's loaded flag. showAd puts up a mask first and
 * shows the ad from the mask's callback. Load results are also recorded through
 * UserValueUtils.changeAdState.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.evreNix.utils.UserValueUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

class AdmobInterstitial extends AdViewBase {
    InterstitialAd mInterstitialAd;

    AdmobInterstitial(AdInfoData adInfoData, String adName) {
        super(adInfoData, adName);
    }

    @Override
    public void init(Activity activity, RelativeLayout relativeLayout) {
        super.init(activity, relativeLayout);
        AdmobHelper.init(activity, getAdId());
    }

    @Override // com.evreNix.view.adView.AdViewBase
    public void showAd(Object[] args) {
        super.showAd(args);
        runOnUiThread(new Runnable() {
            public void run() {

                // Does nothing when no ad is loaded, so neither the mask nor adShowed happens.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    showMaskBeforeAd(new OnCallbackListener() {
                        @Override
                        public void onCallback() {
                            mInterstitialAd.show();
                            adShowed();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        runOnUiThread(new Runnable() {
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    // Readiness is polled here and kept as the strings "true" or "false", not as a
                    // boolean.
                    mAdReady = "true";
                } else {
                    mAdReady = "false";
                }
            }
        });
    }

    @Override
    public void loadAd() {
        // Reports an already usable ad as loaded instead of requesting another.
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        if (mInterstitialAd == null){
            mInterstitialAd = new InterstitialAd(mInsActivity);
            mInterstitialAd.setAdUnitId(getAdId());
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    adLoaded(true);
                    UserValueUtils.changeAdState(getAdId(), getAdType(), 1);
                }

                public void onAdFailedToLoad(LoadAdError errorCode) {
                    logMessage(InterstitialAd.class.getName(), errorCode.getCode(), errorCode.getMessage());
                    adLoadFailed();
                    // The recorded state is 1 after a load, -1 for error code 3 and 0 for any
                    // other failure.
                    UserValueUtils.changeAdState(getAdId(), getAdType(), errorCode.getCode() == 3 ? -1 : 0);
                }

                public void onAdClosed() {
                    adClosed();
                }

                public void onAdLeftApplication() {
                    adClicked();
                }
            });
        }
        // A request is sent only when isLoading reports none pending; recordLoading is called
        // before the SDK request goes out.
        if (!isLoading()) {
            recordLoading();
            sendRequestEvent();
            mInterstitialAd.loadAd(AdmobHelper.getBuilder().build());
        }
    }
    @Override // com.evreNix.view.adView.AdViewBase
    public void onDestroy() {
        AdmobHelper.destroy();
        super.onDestroy();
    }
}
