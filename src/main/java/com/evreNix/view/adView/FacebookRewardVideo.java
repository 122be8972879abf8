/*
 * Loads and shows a Facebook rewarded video through the AdViewBase lifecycle, with optional header
 * bidding. A bid from requestBidding is held in mBidResponse, and loadAd uses its payload when one
 * is present. mListener forwards the SDK's load, click, error, close and completion events to the
 * base class. biddingNotify reports each held bid as won when the ad is shown, or as lost on an
 * error or a new bidding round.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.BiddingHelper;
import com.evreNix.data.AdInfoData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

class FacebookRewardVideo extends AdViewBase {
    RewardedVideoAd mRewardedVideoAd;
	
	FacebookRewardVideo(AdInfoData cData, String originAdId){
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
		// Reports any bid still held from an earlier round as lost before a new one is requested;
		// biddingNotify also clears mBidResponse.
		biddingNotify(false);
		recordBidding();
		BiddingHelper.requestHeaderBidding(mInsActivity, getOriginAdId(),
				FacebookAdBidFormat.REWARDED_VIDEO,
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
						// The bid price is divided by 100.0, so a bid price of 250 reaches
						// biddingRequestSuccess as 2.5.
						biddingRequestSuccess(originAdId,mBidResponse.getPrice() / 100.0);
					}

					@Override
					public void onError(String originAdId, int errorCode,
							String errorMessage) {
						mBidResponse = null;
						logMessage(RewardedVideoAd.class.getName(), errorCode, errorMessage);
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
		// Destroys the previous ad object so that each load starts from a fresh RewardedVideoAd
		// for the current ad id.
		if (mRewardedVideoAd != null){
			mRewardedVideoAd.destroy();
			mRewardedVideoAd = null;
		}
		mRewardedVideoAd = new RewardedVideoAd(mInsActivity, getAdId());
		RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = mRewardedVideoAd
				.buildLoadAdConfig();
		builder.withAdListener(mListener);
		recordLoading();
		// With a bid, the cached bid price becomes mRealPrice and the bid payload is attached to
		// the load. Without a bid, a plain load runs only if getPrice() is positive; otherwise the
		// load fails at once.
		if (mBidResponse != null) {
			sendRequestEvent();
			mRealPrice = mCachePrice;
			builder.withBid(mBidResponse.getPayload());
			mRewardedVideoAd.loadAd(builder.build());
		} else if (getPrice() > 0) {
			sendRequestEvent();
			mRewardedVideoAd.loadAd(builder.build());
		} else {
			adLoadFailed();
		}
	}
	
	@Override
	public void onUpdateTimer(){
		super.onUpdateTimer();
		runOnUiThread(new Runnable() {
			public void run() {
				// mAdReady holds the string "true" or "false". It is recomputed on the UI thread
				// on each timer tick from the SDK's loaded and not-invalidated state.
				if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded() && !mRewardedVideoAd.isAdInvalidated()) {
					mAdReady = "true";
				}else {
					mAdReady = "false";
				}
			}
		});
	}

	@Override
	public void failedToBiding() {
		biddingNotify(false);
	}

	@Override
	public void showAd(Object[] ext) {
		super.showAd(ext);
		runOnUiThread(new Runnable() {
			public void run() {
				// Only a loaded, non-invalidated ad is shown and reported as a winning bid;
				// otherwise the reward is reported as failed.
				if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded() && !mRewardedVideoAd.isAdInvalidated()) {
					mRewardedVideoAd.show();
					adShowed();
					biddingNotify(true);
				} else {
					adRewardFailed();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FacebookHelper.destroy();
	}

	final void biddingNotify(final boolean win) {
		try {
			// The field is copied and cleared before the thread starts, so this method notifies a
			// given bid at most once, and the notification runs off the calling thread.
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
	RewardedVideoAdListener mListener = new RewardedVideoAdListener() {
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
			// A load error reports the held bid as lost before the error is logged and the failure
			// passed on.
			failedToBiding();
			logMessage(RewardedVideoAd.class.getName(),error.getErrorCode(),error.getErrorMessage());
			adLoadFailed();
		}

		@Override
		public void onRewardedVideoClosed() {
			adClosed();
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			
		}

		@Override
		public void onRewardedVideoCompleted() {
			adRewarded();
		}
	};
}
