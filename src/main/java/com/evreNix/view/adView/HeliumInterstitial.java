/*
 * Wraps a Helium interstitial whose ad arrives through bidding rather than through loadAd.
 * requestBidding creates the ad once and calls load; the listener then reports the winning bid's
 * price and afterwards the caching result, which marks the unit loaded. loadAd only reports
 * whether an already cached ad is ready. showAd shows the cached ad after a mask, and
 * onUpdateTimer refreshes mAdReady on the UI thread.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAd;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAdListener;

import java.util.HashMap;

public class HeliumInterstitial extends AdViewBase {

    HeliumInterstitialAd mInterstitialAd;

    String mPlacementId;

    HeliumInterstitialAdListener mListener = new HeliumInterstitialAdListener() {
        @Override
        public void didReceiveWinningBid(String placementName, HashMap<String, String> extras) {
            try {
                // The price comes from the "price" extra, for example "1.25" gives 1.25; a missing
                // or non-numeric value makes parseDouble throw, and the unit then reports a
                // bidding error instead.
                biddingRequestSuccess(getAdId(),Double.parseDouble(extras.get("price")));
            }catch (Exception e){
                biddingRequestError(mPlacementId);
                logMessage(HeliumInterstitialAd.class.getSimpleName(), 1,"bidError");

            }
        }

        @Override
        public void didCache(String placementName, HeliumAdError error) {
            if (error != null) {
                biddingRequestError(mPlacementId);
                adLoadFailed();
                logMessage(HeliumInterstitialAd.class.getSimpleName(), error.code, error.getMessage());
            } else {
                // On a successful cache, the price is taken from the base-class mCachePrice, not
                // from the bid extras.
                mRealPrice = mCachePrice;
                adLoaded(true);
            }
        }

        @Override
        public void didShow(String placementName, HeliumAdError error) {
            if (error != null) {
                adLoadFailed();
                logMessage(HeliumInterstitialAd.class.getSimpleName(), error.code, error.getMessage());
            } else {
                adShowed();
            }
        }


        @Override
        public void didClose(String placementName, HeliumAdError error) {
            if (error != null) {
                logMessage(HeliumInterstitialAd.class.getSimpleName(), error.code, error.getMessage());
            }

            // adClosed is posted with a 1 ms delay so it runs after this SDK callback returns; new
            // Handler() binds to the calling thread's Looper.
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

    HeliumInterstitial(AdInfoData data, String id) {
        super(data, id);

        // Three parts: the app key, the assign value passed to the SDK start, and the placement
        // id.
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

        // All three id parts are required; if any is empty, bidding fails at once.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK) || TextUtils.isEmpty(mAssign)) {
            biddingRequestError(mPlacementId);
            return;
        }

        // Skips while mRequestBidding is set, so repeated calls do not start overlapping loads.
        if(mRequestBidding){
            return;
        }
        recordBidding();

        // The ad object is created once and reused for later loads with the same listener.
        if (mInterstitialAd == null) {
            mInterstitialAd = new HeliumInterstitialAd(mPlacementId, mListener);
        }

        mInterstitialAd.load();
    }


    @Override
    public void showAd(final Object[] data) {
        super.showAd(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.readyToShow()) {
                    // The ad is shown only from the mask's callback, after the mask has been
                    // displayed.
                    showMaskBeforeAd(new OnCallbackListener() {
                        @Override
                        public void onCallback() {
                            mInterstitialAd.show();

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

        // Issues no request; it only reports loaded if bidding has already cached an ad that is
        // ready to show.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK) || TextUtils.isEmpty(mAssign)) {

            adLoadFailed();
            return;
        }
        if (mInterstitialAd != null && mInterstitialAd.readyToShow()) {
            adLoaded();
        } else {
            adLoadFailed();
        }

    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.readyToShow()) {
                    // The ready state is kept as a "true"/"false" string for the base class.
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
        // The helper's flag is shared, so destroying this unit makes the next init of any Helium
        // unit start the SDK again.
        HeliumHelper.destroy();
    }


}
