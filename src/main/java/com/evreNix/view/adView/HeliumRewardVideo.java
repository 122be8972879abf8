/*
 * Wraps a Helium rewarded video that, like the interstitial, is loaded only through bidding.
 * requestBidding creates the ad once and calls load. The listener stores the winning bid's price,
 * marks the unit loaded once the ad is cached and grants the reward from didReceiveReward. loadAd
 * only reports whether a cached ad is ready. showAd shows it directly with no mask, and both a
 * not-ready ad and a show error are reported as reward failures.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.chartboost.heliumsdk.ad.HeliumRewardedAdListener;

import java.util.HashMap;

public class HeliumRewardVideo extends AdViewBase {

    HeliumRewardedAd mRewardVideo;

    String mPlacementId;

    HeliumRewardedAdListener mListener = new HeliumRewardedAdListener() {


        @Override
        public void didReceiveReward(String placementName, String rewardName) {
            // The reward is reported only from this SDK callback.
            adRewarded();
        }


        @Override
        public void didReceiveWinningBid(String s, HashMap<String, String> hashMap) {
            try {
                // The bid price is kept in mRealPrice at bid time, for example "0.8" gives 0.8; a
                // successful cache later replaces it with mCachePrice.
                mRealPrice = Double.parseDouble(hashMap.get("price"));
                biddingRequestSuccess(getAdId(), mRealPrice);
            } catch (Exception e) {
                biddingRequestError(mPlacementId);
                logMessage(HeliumRewardedAd.class.getSimpleName(), 1, e.toString());

            }
        }

        @Override
        public void didCache(String placementName, HeliumAdError error) {
            if (error != null) {
                biddingRequestError(mPlacementId);
                adLoadFailed();
                logMessage(HeliumRewardedAd.class.getSimpleName(), error.code, error.getMessage());
            } else {
                mRealPrice = mCachePrice;
                adLoaded(true);
            }
        }

        @Override
        public void didShow(String placementName, HeliumAdError error) {
            // A show error is logged and reported as a reward failure.
            if (error != null) {
                logMessage(HeliumRewardedAd.class.getSimpleName(), error.code, error.getMessage());
                adRewardFailed();
            } else {
                adShowed();
            }
        }

        @Override
        public void didClose(String placementName, HeliumAdError error) {
            if (error != null) {
                logMessage(HeliumRewardedAd.class.getSimpleName(), error.code, error.getMessage());
            }

            // adClosed is posted with a 1 ms delay so it runs after this SDK callback returns, on
            // the calling thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adClosed();
                }
            }, 1);

        }


    };

    private String mAppK;
    private String mAssign;

    HeliumRewardVideo(AdInfoData data, String id) {
        super(data, id);

        // Same three-part id as the interstitial: app key, assign value, placement id.
        String[] ids = spiltID(3, getAdId());
        mAppK = ids[0];
        mAssign = ids[1];
        mPlacementId = ids[2];

    }

    @Override
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);

        HeliumHelper.init(activity, mAppK, mAssign);


    }

    @Override
    public void requestBidding() {

        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK) || TextUtils.isEmpty(mAssign)) {
            biddingRequestError(mPlacementId);
            return;
        }

        // Skips while mRequestBidding is set, so a pending bidding load is not restarted.
        if(mRequestBidding ){
            return;
        }

        recordBidding();

        // The ad object is created once and reused across loads.
        if (mRewardVideo == null) {
            mRewardVideo = new HeliumRewardedAd(mPlacementId, mListener);
        }

        recordBidding();
        mRewardVideo.load();
    }


    @Override
    public void showAd(final Object[] data) {
        super.showAd(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing or not-ready ad is reported as a reward failure, not as a load
                // failure.
                if (mRewardVideo != null && mRewardVideo.readyToShow()) {
                    mRewardVideo.show();
                } else {
                    adRewardFailed();
                }
            }
        });
    }

    @Override
    public void loadAd() {

        // No request is made here; the result depends only on an ad already cached by bidding.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK)|| TextUtils.isEmpty(mAssign)) {

            adLoadFailed();
            return;
        }
        if (mRewardVideo != null && mRewardVideo.readyToShow()) {
            adLoaded();
            return;
        }
        if (mRewardVideo != null && mRewardVideo.readyToShow()) {
            adLoaded();

        } else {


            adLoadFailed();
        }


    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        // readyToShow is checked on the UI thread and stored as a "true"/"false" string in
        // mAdReady.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideo != null && mRewardVideo.readyToShow()) {
                    mAdReady = "true";
                } else {
                    mAdReady = "false";
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared helper flag, which affects every Helium unit's next init.
        HeliumHelper.destroy();
    }


}
