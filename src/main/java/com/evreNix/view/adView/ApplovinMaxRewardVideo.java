/*
 * Runs an AppLovin MAX rewarded ad in the same way as the interstitial: requestBidding obtains and
 * loads the ad, loadAd only reports the current ready state, and showAd plays the ad. The listener
 * turns a video start into adShowed, a granted reward into adRewarded, hiding into adClosed and a
 * failed display into adRewardFailed. Load results carry the revenue-based price.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

class ApplovinMaxRewardVideo extends AdViewBase {

    private String mAppK, mPlacementId;
    MaxRewardedAd mRewardVideo;

    ApplovinMaxRewardVideo(AdInfoData data, String id) {
        super(data, id);
    }

    @Override
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        // keys[0] is the SDK key and keys[1] the placement; requestBidding and loadAd read the
        // placement, so init must come first.
        String[] keys = spiltID(2, getAdId());
        mAppK = keys[0];
        mPlacementId = keys[1];
        ApplovinMaxHelper.init(mInsActivity, mAppK);
    }

    @Override
    public void requestBidding() {

        // An empty placement is reported as a failed bid and a failed load, without calling the
        // SDK.
        if (TextUtils.isEmpty(mPlacementId)) {
            biddingRequestError(getAdId());
            adLoadFailed();
            return;
        }

        if (mRequestBidding) return;

        if (mRewardVideo == null) {

            // getInstance returns the SDK's rewarded ad for this placement; the listener is set
            // only when the field is first filled.
            mRewardVideo = MaxRewardedAd.getInstance(mPlacementId, ApplovinMaxHelper.getApplovinSdk(mAppK, mInsActivity), mInsActivity);
            mRewardVideo.setListener(new MaxRewardedAdListener() {
                @Override
                public void onRewardedVideoStarted(MaxAd maxAd) {
                    adShowed();
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd) {
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    adRewarded();
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    if (maxAd != null) {
                        // The price is revenue times 1000, so 0.0015 becomes 1.5.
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
                    logMessage(MaxRewardedAd.class.getName(), i, "onAdLoadFailed");
                }

                // Showing is reported from onRewardedVideoStarted, so this callback and video
                // completion report nothing.
                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    adClosed();
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    adClicked();
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, int i) {
                    adRewardFailed();
                    logMessage(MaxRewardedAd.class.getName(), i, "onAdDisplayFailed");
                }
            });
        }
        if (!mRequestBidding) {
            recordBidding();
            sendRequestEvent();
            mRewardVideo.loadAd();
        }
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
        // No request is made here; without a ready ad from an earlier requestBidding, this reports
        // a failure.
        if (mRewardVideo != null && mRewardVideo.isReady()) {
            adLoaded();
        } else {
            adLoadFailed();
        }
    }

    @Override
    public String isReady() {
        if (mRewardVideo != null && mRewardVideo.isReady()) {
            return "true";
        }
        return "false";
    }

    @Override
    public void showAd(Object[] data) {
        super.showAd(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideo != null && mRewardVideo.isReady()) {
                    mRewardVideo.showAd();
                } else {
                    // A show attempt with no ready ad reports a reward failure at once, so the
                    // caller still gets an answer.
                    adRewardFailed();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared SDK state is reset for every AppLovin ad class, and the next requestBidding
        // fetches the ad again.
        ApplovinMaxHelper.destroy();
        if (mRewardVideo != null) {
            mRewardVideo = null;
        }
    }
}
