/*
 * Loads and shows a Facebook interstitial through the AdViewBase lifecycle, using bids requested
 * in the instream video format. The bid held in mBidResponse feeds loadAd, which builds a new
 * InterstitialAd and a new listener on every call. The win notice and adShowed are sent from the
 * listener's onInterstitialDisplayed callback, so they follow the SDK's display event.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.BiddingHelper;
import com.evreNix.data.AdInfoData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

class FacebookVideo extends AdViewBase {
    InterstitialAd mInterstitialAd;
	FacebookVideo(AdInfoData cData, String originAdId){
		super(cData, originAdId);
	}

	@Override
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        FacebookHelper.init(activity);
    }
	
	@Override
	public void requestBidding() {
		if (mRequestBidding) {
			return;
		}
		// Any bid kept from the previous round is reported as lost and cleared before a new
		// request starts.
		biddingNotify(false);
		recordBidding();
		BiddingHelper.requestHeaderBidding(mInsActivity, getOriginAdId(),
				FacebookAdBidFormat.INSTREAM_VIDEO,
				new BiddingHelper.BiddingListener() {
					@Override
					public void loadNormalAd(String originAdId) {
						mBidResponse = null;
						biddingRequestNormal(originAdId);
					}

					@Override
					public void loadBiddingAd(
							String originAdId,
							BidWithNotification bidWithNotification) {
						mBidResponse = bidWithNotification;
						// The bid price is scaled by 1/100 here; for example, 150 becomes 1.5
						// before it reaches biddingRequestSuccess.
						biddingRequestSuccess(originAdId,mBidResponse.getPrice() / 100.0);
					}

					@Override
					public void onError(String originAdId, int errorCode,
							String errorMessage) {
						mBidResponse = null;
						logMessage(InterstitialAd.class.getName(), errorCode, errorMessage);
						biddingRequestError(originAdId);
					}
				});
	}
	
	@Override
	public void loadAd() {
		if (hasUsefulAd()) {
			adLoaded();
			return;
		}
		if (isLoading()) {
            return;
        }
		// The existing ad object is destroyed first, so only one InterstitialAd is held at a time.
		if (mInterstitialAd != null){
			mInterstitialAd.destroy();
			mInterstitialAd = null;
		}
		mInterstitialAd = new InterstitialAd(mInsActivity, getAdId());
		InterstitialAd.InterstitialAdLoadConfigBuilder builder  = mInterstitialAd.buildLoadAdConfig();
		
		InterstitialAdListener mListener = new InterstitialAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				adLoaded(true);
			}

			@Override
			public void onAdClicked(Ad ad) {
				adClicked();
			}

			@Override
			public void onError(Ad ad, AdError error) {
				// On a load error the held bid is reported as lost, then the error is logged and
				// the failure passed on.
				failedToBiding();
				logMessage(InterstitialAd.class.getName(), error.getErrorCode(),error.getErrorMessage());
				adLoadFailed();
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				adClosed();
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
				biddingNotify(true);
				adShowed();
			}
		};
		builder.withAdListener(mListener);
		recordLoading();
		// On the bid path, mRealPrice takes mCachePrice and the payload is attached. The plain
		// path runs only for a positive getPrice(). In every other case the load fails without
		// reaching the SDK.
		if (mBidResponse != null) {
			sendRequestEvent();
			mRealPrice = mCachePrice;
			builder.withBid(mBidResponse
					.getPayload());
			mInterstitialAd.loadAd(builder.build());
		} else if (getPrice() > 0) {
			sendRequestEvent();
			mInterstitialAd.loadAd(builder.build());
		}else {
			adLoadFailed();
		}
	}

	@Override
	public void failedToBiding() {
		biddingNotify(false);
	}
	
	@Override
	public void showAd(Object[] ext){
		super.showAd(ext);
		runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing when the ad is missing, not loaded or invalidated; no failure
				// callback is sent in that case.
				if (mInterstitialAd != null && mInterstitialAd.isAdLoaded() && !mInterstitialAd.isAdInvalidated()) {
					mInterstitialAd.show();
				}
			}
		});
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		FacebookHelper.destroy();
	}
	
	final void biddingNotify(final boolean win) {
		try {
			// The local copy lets the field be cleared at once while the thread still notifies the
			// captured bid; once the field is cleared, later calls do nothing.
			final BidWithNotification tempBidResponse = mBidResponse;
			if (tempBidResponse != null) {
				mBidResponse = null;
				new Thread(new Runnable() {
					public void run() {
						if (win)
							tempBidResponse.notifyWin();
						else
							tempBidResponse.notifyLoss();
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	BidWithNotification mBidResponse = null;
}
