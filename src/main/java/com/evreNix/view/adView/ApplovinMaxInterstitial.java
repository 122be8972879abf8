/*
 * Runs an AppLovin MAX interstitial whose network request happens in requestBidding, not in
 * loadAd. init splits the ad id and starts the shared SDK. requestBidding creates the ad and its
 * listener once and then loads, and the listener reports revenue, load, show, close and click
 * results. loadAd only reports whether an ad is already ready, and showAd puts up a mask before
 * the SDK shows the ad.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

class ApplovinMaxInterstitial extends AdViewBase {

    MaxInterstitialAd mInterstitialAd;
    private String mAppK, mPlacementId;

    ApplovinMaxInterstitial(AdInfoData data, String id) {
        super(data, id);
    }

    @Override
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        // keys[0] is the SDK key and keys[1] the placement; this must run before requestBidding,
        // which reads both.
        String[] keys = spiltID(2, getAdId());
        mAppK = keys[0];
        mPlacementId = keys[1];
        ApplovinMaxHelper.init(mInsActivity, mAppK);
    }

    @Override
    public void requestBidding() {
        // An empty placement is reported as a failed bid and a load failure instead of creating an
        // ad object.
        if (TextUtils.isEmpty(mPlacementId)) {
            biddingRequestError(getAdId());
            adLoadFailed();
            return;
        }
        // A bidding request that is already running is not started again.
        if (mRequestBidding) return;
        if (mInterstitialAd == null) {
            mInterstitialAd = new MaxInterstitialAd(mPlacementId, ApplovinMaxHelper.getApplovinSdk(mAppK, mInsActivity), mInsActivity);
            mInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    if (maxAd != null) {
                        // The price is revenue times 1000, so 0.002 becomes 2.0 for both the bid
                        // report and mRealPrice.
                        biddingRequestSuccess(getAdId(), maxAd.getRevenue() * 1000);
                        mRealPrice = maxAd.getRevenue() * 1000;
                        adLoaded();
                    } else {
                        biddingRequestError(getAdId());
                        adLoadFailed();
                    }
                }

                @Override
                public void onAdLoadFailed(String s, int i) {
                    biddingRequestError(getAdId());
                    adLoadFailed();
                    logMessage(MaxInterstitialAd.class.getName(), i, "onAdLoadFailed");
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    adShowed();
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    adClosed();
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    adClicked();
                }

                // A failed display is reported as a load failure, so the slot is treated as having
                // no ad.
                @Override
                public void onAdDisplayFailed(MaxAd maxAd, int i) {
                    logMessage(MaxInterstitialAd.class.getName(), i, "onAdDisplayFailed");
                    adLoadFailed();
                }
            });
        }
        if (!mRequestBidding) {
            recordBidding();
            sendRequestEvent();
            mInterstitialAd.loadAd();
        }
    }

    @Override
    public String isReady() {
        // Readiness comes straight from the SDK object and is returned as the text "true" or
        // "false".
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            return "true";
        }
        return "false";
    }

    @Override
    public void showAd(final Object[] data) {
        super.showAd(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.isReady()) {
                    // The SDK show call waits for the mask callback; with no ready ad, nothing is
                    // shown or reported.
                    showMaskBeforeAd(new OnCallbackListener() {
                        @Override
                        public void onCallback() {
                            mInterstitialAd.showAd();
                        }
                    });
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
        if (TextUtils.isEmpty(mPlacementId)) {
            adLoadFailed();
            return;
        }
        // No request is made here. A ready ad counts as loaded and anything else as a failure, so
        // a successful result needs an earlier requestBidding.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            adLoaded();
        } else {
            adLoadFailed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared static SDK state for every AppLovin ad class, and drops the ad so the
        // next requestBidding creates a new one.
        ApplovinMaxHelper.destroy();
        mInterstitialAd = null;
    }
}
