/*
 * Shows a Facebook native ad as a full-screen interstitial through the FullFacebook wrapper, with
 * header bidding in the native format. A bid from requestBidding is held in mBidResponse and
 * loaded through loadAdFromBid; without a bid, a plain load runs when getPrice() is positive. The
 * wrapper is built once and reused, and its callbacks forward to AdViewBase.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.AdManager;
import com.evreNix.BiddingHelper;
import com.evreNix.data.AdInfoData;
import com.evreNix.data.AdTemplateInfo;
import com.evreNix.utils.AdUtil;
import com.facebook.ads.NativeAd;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.pl.ads.FullFacebook;
import com.pl.ads.view.DIYadsListener;

class FullFacebookInterstitial extends AdViewBase {
	FullFacebookInterstitial(AdInfoData cData, String originAdId){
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
		// Reports any leftover bid as lost before a new request replaces it.
		biddingNotify(false);
		recordBidding();
		BiddingHelper.requestHeaderBidding(mInsActivity, getOriginAdId(),
                FacebookAdBidFormat.NATIVE,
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
						// The price is divided by 100.0, so a bid price of 320 is passed on as
						// 3.2.
						biddingRequestSuccess(originAdId,mBidResponse.getPrice() / 100.0);
					}

					@Override
					public void onError(String originAdId, int errorCode,
							String errorMessage) {
						mBidResponse = null;
						biddingRequestError(originAdId);
					}
				});
	}

	@Override
	public void showAd(Object[] ext) {
		super.showAd(ext);
		runOnUiThread(new Runnable() {
            @Override
			public void run() {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
					// Each show picks a random template from AdManager. The template's id and
					// click area are passed to the wrapper along with shouldCover().
					AdTemplateInfo adRes = AdManager.getRandomTemplateInfo();
                    mInterstitialAd.showAds(mInsActivity, adRes.id, AdUtil.mNativeAdsCloseTime,adRes.clickArea,shouldCover());
                    adShowed();
                    // The held bid is reported as won only after the show call has been made.
                    biddingNotify(true);
                }
            }
        });
	}
	
	@Override
	public void failedToBiding() {
		biddingNotify(false);
	}

	final void biddingNotify(final boolean win) {
		try {
			// Because the field is cleared before the thread starts, this method notifies each
			// captured bid once, off the caller's thread.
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
	
	@Override
    public void onDestroy() {
        super.onDestroy();

        FacebookHelper.destroy();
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
		if (mInterstitialAd == null) {
			mInterstitialAd = new FullFacebook(mInsActivity, getAdId(), new DIYadsListener()
			{
			    @Override
			    public void onAdsLoaded()
			    {
			   	 	adLoaded(true);
			    }
			    @Override
			    public void onAdError()
			    {
			    	// On a wrapper error the held bid is reported as lost, then the failure is
			    	// passed on and logged with code 0.
			    	failedToBiding();
			        adLoadFailed();
			        logMessage(NativeAd.class.getName(),0,"FullfacebookLoadError");
			    }
			    @Override
			    public void onAdClicked()
			    {
			        adClicked();
			    }
			    @Override
			    public void onAdClosed()
			    {
			        adClosed();
			    }
			});
		}
		recordLoading();
		// With a bid, mRealPrice takes mCachePrice and the payload drives the load. With no bid
		// and a non-positive price, the load fails at once.
		if (mBidResponse != null) {
			sendRequestEvent();
			mRealPrice = mCachePrice;
			mInterstitialAd.loadAdFromBid(mBidResponse.getPayload());
		} else if (getPrice() > 0) {
			sendRequestEvent();
			mInterstitialAd.loadAd();
		}else {
			adLoadFailed();
		}
	}
	
	FullFacebook mInterstitialAd;
	BidWithNotification mBidResponse = null;
}
