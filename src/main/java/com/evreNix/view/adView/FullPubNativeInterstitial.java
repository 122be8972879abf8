/*
 * Wraps a PubNative full-screen native ad as a bidding interstitial. init splits the ad id into an
 * app key and a placement id and initializes the shared helper. requestBidding creates the
 * FullPubNative once and starts a load; its listener turns bid points into a price and reports
 * bidding success or failure. loadAd only reports whether a usable ad already exists, and showAd
 * displays the loaded ad on the UI thread.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.pl.ads.FullPubNative;
import com.pl.ads.view.DIYadsListener;

import java.math.BigDecimal;

import net.pubnative.lite.sdk.models.NativeAd;

class FullPubNativeInterstitial extends AdViewBase {
	FullPubNative mInterstitialAd;
	private String mAppKey;
	private String mPlacementId;

	@Override
	public void init(final Activity act, RelativeLayout layout) {
		super.init(act, layout);
		// The first part of the split id is the app key and the second is the placement id.
		final String[] array = this.spiltID(2, getAdId());
		mAppKey = array[0];
		mPlacementId = array[1];

		PubNativeHelper.init(act, mAppKey);
	}

	@Override
	public void showAd(Object[] args) {
		super.showAd(args);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When no ad is ready, nothing is shown, and adShowed is reported only after
				// showAds has been called.
				if (mInterstitialAd != null && mInterstitialAd.isReady()) {
					mInterstitialAd.showAds(mInsActivity, AdUtil.mNativeAdsCloseTime);
					adShowed();
				}
			}
		});
	}

	@Override
	public void requestBidding() {
		if (mRequestBidding) {
			return;
		}

		if (TextUtils.isEmpty(mPlacementId)) {
			biddingRequestError(getAdId());
			return;
		}

		// A usable cached ad answers the bid at its stored price without starting another load.
		if (hasUsefulAd()) {
			biddingRequestSuccess(getAdId(), mRealPrice);
			return;
		}

		// The ad object and its listener are built once and reused for every later load.
		if (mInterstitialAd == null) {
			mInterstitialAd = new FullPubNative(mInsActivity, mPlacementId, new DIYadsListener() {
				@Override
				public void onAdsLoaded() {
					final int bidPoints = mInterstitialAd.getNativeAd().getBidPoints();
					// Bid points are divided by 1000 and rounded half-up to three decimals, so
					// 12345 points gives a price of 12.345.
					mCachePrice = new BigDecimal(bidPoints * 1.0d / 1000).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					mRealPrice = mCachePrice;
					biddingRequestSuccess(getAdId(), mRealPrice);

					adLoaded(true);
				}

				@Override
				public void onAdError() {
					biddingRequestError(getAdId());
					adLoadFailed();

					logMessage(NativeAd.class.getName(), 0, "error");
				}

				@Override
				public void onAdClicked() {
					adClicked();
				}

				@Override
				public void onAdClosed() {
					adClosed();
				}
			});
		}

		if (!mRequestBidding) {
			sendRequestEvent();
			recordBidding();
			mInterstitialAd.loadAds();
		}
	}

	@Override
	public void loadAd() {
		// Nothing is loaded here; the ad must already have been filled by a bidding request.
		if (hasUsefulAd()) {
			adLoaded();
		} else {
			adLoadFailed();
		}
	}

	@Override
	public void onDestroy() {
		// The ad reference is dropped before the shared helper state is torn down.
		mInterstitialAd = null;
		PubNativeHelper.onDestroy();
	}

	FullPubNativeInterstitial(AdInfoData data, String platformClass) {
		super(data, platformClass);
	}

}
