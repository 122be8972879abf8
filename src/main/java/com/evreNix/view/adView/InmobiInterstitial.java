/*
 * Connects one InMobi interstitial placement to the AdViewBase lifecycle; the ad id is split into
 * mAppK, used to initialize the SDK, and a numeric placement id. requestBidding() creates the
 * InMobiInterstitial and preloads it, and the shared listener turns the fetch result into a
 * bidding success with the fetched bid, or a bidding error. loadAd() then loads the preloaded ad,
 * and the listener reports load, click, display and dismiss events to the base class.
 * onUpdateTimer() and showAd() query the ad on the UI thread, and onDestroy() drops the ad and
 * listener and resets the InmobiHelper flag. requestBidding() must have created the ad object
 * first, or loadAd() reports a failure.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InmobiInterstitial extends AdViewBase {
    final String mAppK;
    final String mPlacementId;
    InMobiInterstitial mInterstitialAd;
    /**
     * One listener object is passed when the ad is built and attached again in loadAd(), so
     * bidding and loading events arrive at the same callbacks.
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
            // Dropping the ad object here means the next loadAd() fails at once until
            // requestBidding() builds a new one.
            mInterstitialAd = null;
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
    };

    InmobiInterstitial(AdInfoData dataSet, String key) {
        super(dataSet, key);
        // spiltID is called with a count of 2; index 0 becomes mAppK and index 1 becomes the
        // placement id.
        String[] ids = spiltID(2, getAdId());
        mAppK = ids[0];
        mPlacementId = ids[1];
    }

    @Override
    public void init(final Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        // With an empty mAppK the SDK is not initialized from this view, though the base init has
        // already run.
        if (TextUtils.isEmpty(mAppK)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // InmobiHelper.init is synchronized and guarded by its flag, so repeated calls
                // from several views initialize the SDK only once until destroy().
                InmobiHelper.init(activity, mAppK);
            }
        });
    }

    @Override
    public void requestBidding() {
        if (mRequestBidding) {
            return;
        }
        // Recorded before the placement id is checked, so an empty or non-numeric id still counts
        // as a bidding attempt before its error is reported.
        recordBidding();
        long mid;
        // An empty id reports an error with ""; "abc" fails Long.parseLong and reports the error
        // with "abc"; "1234" becomes 1234L.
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
        // An existing ad object is reused, so a repeated bid only preloads the same ad again.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InMobiInterstitial(mInsActivity, mid, mListener);
        }
        mInterstitialAd.getPreloadManager().preload();
    }

    @Override
    public void loadAd() {
        if (TextUtils.isEmpty(mPlacementId)) {
            adLoadFailed();
            return;
        }
        // Checks run in order: a usable cached ad is reported at once, a missing ad object fails
        // with an empty log message, and a load already in progress makes this call do nothing.
        if (hasUsefulAd()) {
            adLoaded();
        } else if (mInterstitialAd == null) {
            adLoadFailed();
            logMessage(InMobiInterstitial.class.getSimpleName(), 0, "");
        } else if (!isLoading()) {
            sendRequestEvent();
            recordLoading();
            // The price cached from bidding becomes the real price before the load starts.
            mRealPrice = mCachePrice;
            mInterstitialAd.setListener(mListener);
            mInterstitialAd.getPreloadManager().load();
        }
    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mAdReady holds the readiness as the text "true" or "false", refreshed on each
                // timer tick.
                if (mInterstitialAd != null && mInterstitialAd.isReady()) {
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
                // If no ready ad exists, this call does nothing further; otherwise the ad is shown
                // only after the mask callback fires.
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
    public void onDestroy() {
        super.onDestroy();
        // This resets the flag shared by every InMobi view, so the next init() of any of them runs
        // the SDK setup again.
        InmobiHelper.destroy();
        mInterstitialAd = null;
        mListener = null;
    }
}
