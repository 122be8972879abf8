/*
 * Connects one InMobi rewarded placement to the AdViewBase lifecycle, using an InMobiInterstitial
 * object as the ad; the ad id gives mAppK for SDK setup and a numeric placement id.
 * requestBidding() creates the ad and preloads it, and the fetch callbacks report the bid or a
 * bidding error. loadAd() loads the preloaded ad, and the listener forwards load, click, display
 * and dismiss events, plus display failure as a reward failure and unlocked rewards as
 * adRewarded(). showAd() shows a ready ad on the UI thread or reports a reward failure, and
 * onDestroy() drops the ad and listener and resets the InmobiHelper flag.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InmobiRewardVideo extends AdViewBase {
    final String mAppK;
    final String mPlacementId;
    InMobiInterstitial mRewardVideo;
    /**
     * The same listener is given to the ad object at construction; loadAd() does not attach it
     * again.
     */
    InterstitialAdEventListener mListener = new InterstitialAdEventListener() {
        @Override
        public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            double bid = info.getBid();
            biddingRequestSuccess(mPlacementId, bid);
        }

        @Override
        public void onAdFetchFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            biddingRequestError(mPlacementId);
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            adLoaded(true);
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
            // The ad object is dropped on failure, so loadAd() keeps failing until
            // requestBidding() creates a new one.
            mRewardVideo = null;
            adLoadFailed();
            logMessage(InMobiInterstitial.class.getSimpleName(), 0, status.getMessage());
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            adClicked();
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            adClosed();
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            adShowed();
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            // A display failure is reported as a failed reward, not as a load failure.
            adRewardFailed();
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            adRewarded();
        }
    };

    InmobiRewardVideo(AdInfoData dataSet, String key) {
        super(dataSet, key);
        // spiltID is called with a count of 2; part 0 is mAppK and part 1 the placement id.
        String[] ids = spiltID(2, getAdId());
        mAppK = ids[0];
        mPlacementId = ids[1];
    }

    @Override
    public void init(final Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        // An empty mAppK skips SDK setup from this view; the base init has already run.
        if (TextUtils.isEmpty(mAppK)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InmobiHelper.init(activity, mAppK);
            }
        });
    }

    @Override
    public void requestBidding() {
        if (mRequestBidding) {
            return;
        }
        // Recorded before validation, so an invalid id still marks a bidding attempt before the
        // error is reported.
        recordBidding();
        long mid;
        // "" reports an error with an empty id, "abc" reports an error with "abc", and "5678" is
        // parsed to 5678L.
        if (TextUtils.isEmpty(mPlacementId)) {
            biddingRequestError("");
            return;
        } else {
            try {
                mid = Long.parseLong(mPlacementId);
            } catch (Exception exception) {
                biddingRequestError(mPlacementId);
                return;
            }
        }
        // An existing ad object is reused, and calling this again only preloads it again.
        if (mRewardVideo == null) {
            mRewardVideo = new InMobiInterstitial(mInsActivity, mid, mListener);
        }
        mRewardVideo.getPreloadManager().preload();
    }

    @Override
    public void loadAd() {
        // If an ad is already usable it is reported as loaded; a missing ad object is a failure; a
        // load in progress is left alone.
        if (TextUtils.isEmpty(mPlacementId)) {
            adLoadFailed();
            return;
        } else if (hasUsefulAd()) {
            adLoaded();
        } else if (mRewardVideo == null) {
            adLoadFailed();
            logMessage(InMobiInterstitial.class.getSimpleName(), 0, "");
        } else if (!isLoading()) {
            // The price cached by bidding becomes the real price for this load.
            mRealPrice = mCachePrice;
            sendRequestEvent();
            recordLoading();
            mRewardVideo.getPreloadManager().load();
        }
    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mAdReady is stored as "true" or "false" and checked on the UI thread each timer
                // tick.
                if (mRewardVideo != null && mRewardVideo.isReady()) {
                    mAdReady = "true";
                } else {
                    mAdReady = "false";
                }
            }
        });
    }

    @Override
    public void showAd(Object[] data) {
        super.showAd(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the interstitial, no mask is shown first, and a missing or unready ad is
                // reported through adRewardFailed().
                if (mRewardVideo != null && mRewardVideo.isReady()) {
                    mRewardVideo.show();
                } else {
                    adRewardFailed();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRewardVideo = null;
        mListener = null;
        // Resets the flag shared by all InMobi views, so the next init() runs the SDK setup again.
        InmobiHelper.destroy();
    }
}
