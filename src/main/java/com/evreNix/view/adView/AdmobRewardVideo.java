/*
 * Loads and shows an AdMob rewarded video. loadAd creates a new RewardedAd for each request, with
 * a "_noRefresh" extra, and reports the result both to the base class and to UserValueUtils.
 * onUpdateTimer copies the SDK's isLoaded state into mAdReady on the UI thread. showAd checks that
 * an ad is loaded, then forwards the open, close, reward and failure events. Closing the ad or
 * failing to show it drops the instance.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.UserValueUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class AdmobRewardVideo extends AdViewBase {
	AdmobRewardVideo(AdInfoData info, String adId) {
		super(info, adId);
	}

	@Override
	public void init(Activity activity, RelativeLayout parentLayout) {
		super.init(activity, parentLayout);
		AdmobHelper.init(activity, getAdId());
	}
	
	@Override
	public void onDestroy() {
		AdmobHelper.destroy();
		super.onDestroy();
	}

	@Override
	public void onUpdateTimer()
	{
		super.onUpdateTimer();
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Readiness is worked out again from the SDK on each tick instead of being kept
				// from load callbacks.
				if (mRewardedAd != null && mRewardedAd.isLoaded())
	    		{
	    			mAdReady = "true";
	    		}
	    		else
	    		{
	    			mAdReady = "false";
	    		}	
			}
		});
	}
	
	@Override
	public void loadAd() {
		if (hasUsefulAd()) {
			adLoaded();
			return ;
		}
		if (isLoading())
		{
			return ;
		}
		recordLoading();
		// Each request replaces mRewardedAd with a new instance.
		mRewardedAd = new RewardedAd(mInsActivity, getAdId());
		Bundle bundle = new Bundle();
		bundle.putBoolean("_noRefresh", true);
		adRequestBuilder = AdmobHelper.getBuilder(bundle);
		sendRequestEvent();
		mRewardedAd.loadAd(adRequestBuilder.build(), new RewardedAdLoadCallback(){
	          @Override
	          public void onRewardedAdLoaded() {
	        	  adLoaded(true);
	        	  // UserValueUtils receives 1 on a successful load.
	        	  UserValueUtils.changeAdState(getAdId(), getAdType(), 1);
	          }
	            
	          @Override
	          public void onRewardedAdFailedToLoad(LoadAdError adError) {
	        	  logMessage(RewardedAd.class.getName(), adError.getCode(), adError.getMessage());
		    	  adLoadFailed();
		    	  // Error code 3 is recorded as -1 and every other error as 0.
		    	  UserValueUtils.changeAdState(getAdId(), getAdType(), adError.getCode() == 3 ? -1 : 0);
	          }
	        });
	}
	
	@Override
	public void showAd(Object[] params) {
		super.showAd(params);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A missing or unloaded ad is cleared and reported as a reward failure instead of
				// being shown.
				if (mRewardedAd == null || !mRewardedAd.isLoaded()) {
					mRewardedAd = null;
		        	adRewardFailed();
			        return;
			    }
				RewardedAdCallback adCallback = new RewardedAdCallback() {
		            @Override
		            public void onRewardedAdOpened() {
		            	adShowed();
		            }
		            @Override
		            public void onRewardedAdClosed() {
		            	mRewardedAd = null;
			        	adClosed();
		            }
		            @Override
		            public void onUserEarnedReward(RewardItem reward) {
		            	adRewarded();
		        	}
		            @Override
		            public void onRewardedAdFailedToShow(AdError adError) {
		                mRewardedAd = null;
		                adRewardFailed();
		                logMessage(RewardedAd.class.getName(), adError.getCode(), adError.getMessage());
		            }
		            // Only the AdError overload reports a failure to show; this int overload does
		            // nothing.
		            @Override
		            public void onRewardedAdFailedToShow(int arg0)
		            {
		            	
		            }
		        };
		        mRewardedAd.show(mInsActivity, adCallback);
			}
			
		});
	}
	
	RewardedAd mRewardedAd;
	private AdRequest.Builder adRequestBuilder;
}
