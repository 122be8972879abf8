/*
 * Runs an Audience Network interstitial inside the shared AdViewBase lifecycle and can load it
 * from a header-bidding result. requestBidding asks BiddingHelper for a bid. A winning bid is kept
 * in mBidResponse, while the other outcomes clear it. loadAd then builds a fresh InterstitialAd
 * and loads it with the held bid's payload, or plainly when getPrice is positive; otherwise it
 * fails. biddingNotify reports a held bid at most once: as a win when the ad is displayed, and as
 * a loss on a load error or when a new bidding round starts.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.BiddingHelper;
import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

class FacebookInterstitial extends AdViewBase {
    InterstitialAd mInterstitialAd;
    BidWithNotification mBidResponse = null;

    FacebookInterstitial(AdInfoData adInfo, String adId){
        super(adInfo, adId);
    }

    public void init(Activity ins, RelativeLayout layout){
        super.init(ins, layout);
        FacebookHelper.init(ins);
    }

    public void requestBidding() {
        // Skips the request while mRequestBidding is set, so a held bid is not reported twice.
        if(mRequestBidding) {
            return;
        }
        // A bid left over from the previous round is reported as lost before a new one is
        // requested.
        biddingNotify(false);
        recordBidding();
        BiddingHelper.requestHeaderBidding(mInsActivity, getOriginAdId(), FacebookAdBidFormat.INTERSTITIAL, new BiddingHelper.BiddingListener() {
            @Override
            public void loadNormalAd(String adId) {
                mBidResponse = null;
                biddingRequestNormal(adId);
            }

            @Override
            public void loadBiddingAd(String adId, BidWithNotification bidResponse) {
                mBidResponse = bidResponse;
                // The bid price is divided by 100 before reporting, so a price of 250 is passed on
                // as 2.5.
                biddingRequestSuccess(adId, (double)(bidResponse.getPrice())/100.0);
            }

            @Override
            public void onError(String adId, int code, String msg) {
                mBidResponse = null;
                logMessage(InterstitialAd.class.getName(), code, msg);
                biddingRequestError(adId);
            }
        });
    }

    public void onUpdateTimer() {
        super.onUpdateTimer();
        // The readiness check runs on the UI thread and stores its result as the string "true" or
        // "false" in mAdReady.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mInterstitialAd != null && mInterstitialAd.isAdLoaded() && !mInterstitialAd.isAdInvalidated()){
                    mAdReady = "true";
                } else{
                    mAdReady = "false";
                }
            }
        });
    }

    public void showAd(Object[] args){
        super.showAd(args);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mInterstitialAd != null && mInterstitialAd.isAdLoaded() && !mInterstitialAd.isAdInvalidated()) {
                    // The ad is shown only from the mask callback; if no valid loaded ad exists,
                    // nothing is shown.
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

    public void failedToBiding(){
        biddingNotify(false);
    }

    public void onDestroy(){
        if(mInterstitialAd != null){
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        FacebookHelper.destroy();
        super.onDestroy();
    }

    public void loadAd(){
        // An ad that is still usable is reported as loaded again without a new request, and a load
        // already in progress is left alone.
        if(hasUsefulAd()){
            adLoaded();
            return;
        }
        if(isLoading()){
            return;
        }
        // The previous instance is destroyed before a new one replaces it.
        if(mInterstitialAd != null){
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        mInterstitialAd = new InterstitialAd(mInsActivity, getAdId());
        InterstitialAd.InterstitialAdLoadConfigBuilder buildInfo = mInterstitialAd.buildLoadAdConfig();
        buildInfo.withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Display is treated as a bid win and is notified before adShowed.
                biddingNotify(true);
                adShowed();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                logMessage(InterstitialAd.class.getName(), adError.getErrorCode(), adError.getErrorMessage());
                // A load error reports any held bid as lost.
                failedToBiding();
                adLoadFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLoaded(true);
            }

            @Override
            public void onAdClicked(Ad ad) {
                adClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        recordLoading();
        if(mBidResponse != null) {
            sendRequestEvent();
            // mRealPrice is taken from mCachePrice only on the bidding path.
            mRealPrice = mCachePrice;
            buildInfo.withBid(mBidResponse.getPayload());
            buildInfo.withCacheFlags(CacheFlag.ALL);
            mInterstitialAd.loadAd(buildInfo.build());
        }
        else if(getPrice() > 0) {
            sendRequestEvent();
            buildInfo.withCacheFlags(CacheFlag.ALL);
            mInterstitialAd.loadAd(buildInfo.build());
        }
        else{
            adLoadFailed();
        }
    }


    /**
     * mBidResponse is copied and cleared before the thread starts, so a second call finds null and
     * sends nothing. The win or loss notification runs on its own thread, and the try block covers
     * only starting that thread.
     */
    final void biddingNotify(final boolean win){
        try{
            if(mBidResponse != null){
                final BidWithNotification bidResponse = mBidResponse;
                mBidResponse = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    if(win) {
                        bidResponse.notifyWin();
                    }
                    else {
                        bidResponse.notifyLoss();
                    }
                    }
                }).start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
