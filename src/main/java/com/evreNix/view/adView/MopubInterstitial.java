/*
 * Wraps a MoPub interstitial as an ad view. init starts the shared SDK through MopubHelper. loadAd
 * creates the interstitial and its listener on first use and then requests a load, and the
 * listener turns SDK events into the base class's loaded, failed, shown, clicked and closed
 * events. onUpdateTimer copies the interstitial's own readiness into mAdReady on the UI thread.
 * showAd shows only a ready ad, after the mask. onDestroy releases the interstitial, so a later
 * loadAd builds a new one.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * 全屏广告 mopub
 */
class MopubInterstitial extends AdViewBase {

    MoPubInterstitial mInterstitialAd; 

    MopubInterstitial(AdInfoData adInfoData, String adId) {
        super(adInfoData, adId);
    }

    @Override
    public void init(Activity insActivity,RelativeLayout layout){
        super.init(insActivity,layout);
        MopubHelper.init(insActivity,getAdId());
    }

    @Override
    public void showAd(Object[] param) {
        super.showAd(param);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the ad is not ready nothing happens here; no failure is reported, unlike
                // the IronSource show path.
                if (mInterstitialAd != null && mInterstitialAd.isReady()) {
                    showMaskBeforeAd(new OnCallbackListener() {
                        @Override
                        public void onCallback() {
                            mInterstitialAd.show();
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
                // mAdReady is overwritten on every tick, so it follows the interstitial's
                // readiness, not the last load callback.
                if(mInterstitialAd!=null&&mInterstitialAd.isReady()){
                    mAdReady = "true";
                }else{
                    mAdReady = "false";
                }
            }
        });
    }

    @Override
    public void loadAd() {
        // A cached ad is reported as loaded without a new request.
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        // Without an activity no interstitial is created, and loadAd then neither loads nor
        // reports a failure.
        if (mInterstitialAd == null && mInsActivity != null) {
            // MoPub 全屏广告
            mInterstitialAd = new MoPubInterstitial(mInsActivity, getAdId());
            mInterstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    adLoaded(true);
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    logMessage(MoPubInterstitial.class.getName(),errorCode.hashCode(),errorCode.toString());
                    adLoadFailed();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    adShowed();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    adClicked();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    adClosed();
                }
            });
        }
        // The isLoading guard stops duplicate requests; consent is refreshed right before each
        // load.
        if(mInterstitialAd != null && !isLoading()) {
            sendRequestEvent();
            recordLoading();
            MopubHelper.refreshUserConsent();
            mInterstitialAd.load();
        }
    }

    @Override
    public void onDestroy(){
        if (mInterstitialAd != null) {
            // The interstitial is destroyed and nulled before the base cleanup runs.
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        super.onDestroy();
    }
}
