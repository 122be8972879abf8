/*
 * Wraps a HyBid interstitial for bidding. requestBidding creates and loads the ad and the listener
 * reports its price, while loadAd only reports whether an ad already fetched is still usable.
 * showAd shows a mask and then the ad if it is ready. The app key and placement are split from the
 * ad id in the constructor, so they are set before init needs the app key.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;

import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd;

import java.math.BigDecimal;

public class PubNativeInterstitial extends AdViewBase {

    HyBidInterstitialAd mInterstitialAd;

    private String mAppK;
    private String mPlacementId;

    PubNativeInterstitial(AdInfoData mAdInfoData, String network) {
        super(mAdInfoData, network);
        // Index 0 of the split id is the app key and index 1 the placement id.
        String[] array = spiltID(2, getAdId());
        mAppK = array[0];
        mPlacementId = array[1];
    }

    public void init(Activity activity, RelativeLayout mLayout) {
        super.init(activity, mLayout);
        if (!TextUtils.isEmpty(mAppK)) {
            PubNativeHelper.init(activity, mAppK);
        }
    }

    @Override
    public String isReady() {
        // Readiness is asked of the SDK on each call instead of read from a stored flag.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) return "true";
        return "false";
    }

    @Override
    public void requestBidding() {
        // A bidding request already under way is not repeated; recordBidding sets the state this
        // check reads.
        if (mRequestBidding) {
            return;
        }
        // A usable cached ad is reported again at its stored price instead of being fetched again.
        if (hasUsefulAd()) {
            biddingRequestSuccess(getAdId(), mRealPrice);
            return;
        }
        if (mInterstitialAd == null) {
            // The ad object is built once and reused for later loads until onDestroy clears it.
            mInterstitialAd = new HyBidInterstitialAd(mInsActivity, mPlacementId, mListener);
        }
        sendRequestEvent();
        recordBidding();
        mInterstitialAd.load();
    }

    @Override
    public void loadAd() {
        // loadAd never requests an ad itself; it succeeds only when bidding has already fetched
        // one that is still usable.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK)) {
            logMessage(HyBidInterstitialAd.class.getSimpleName(), 0,
                    "(mPlacementId || mAppK  is null)");
            adLoadFailed();
            return;
        }
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        adLoadFailed();
    }

    HyBidInterstitialAd.Listener mListener = new HyBidInterstitialAd.Listener() {
        @Override
        public void onInterstitialLoaded() {
            // Same price rule as the banner: bid points over 1000, rounded half up to three
            // decimals, so 2500 points give 2.5.
            mCachePrice = new BigDecimal(mInterstitialAd.getBidPoints() / 1000.0d).setScale(3, 4).doubleValue();
            mRealPrice = mCachePrice;
            biddingRequestSuccess(getAdId(), mRealPrice);
            adLoaded();
        }

        @Override
        public void onInterstitialLoadFailed(Throwable error) {
            biddingRequestError(getAdId());
            adLoadFailed();
            logMessage(HyBidInterstitialAd.class.getName(), 0, error.toString());
        }

        @Override
        public void onInterstitialImpression() {
            adShowed();
        }

        @Override
        public void onInterstitialDismissed() {
            adClosed();
        }

        @Override
        public void onInterstitialClick() {
            adClicked();
        }
    };

    @Override
    public void showAd(final Object... os) {
        super.showAd(os);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing or no-longer-ready ad is reported through adLoadFailed rather than a
                // show event.
                if (mInterstitialAd == null || !mInterstitialAd.isReady()) {
                    adLoadFailed();
                    return;
                }
                // The ad is shown from the mask callback, only after showMaskBeforeAd calls back.
                showMaskBeforeAd(new OnCallbackListener() {
                    @Override
                    public void onCallback() {
                        mInterstitialAd.show();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PubNativeHelper.onDestroy();
        // The SDK ad is destroyed and the field cleared so a later requestBidding builds a fresh
        // one.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        mInterstitialAd = null;
    }
}
