/*
 * Shows a full-screen ad through the FullMopub wrapper and forwards its load, error, click and
 * close callbacks to AdViewBase.
 */
package com.evreNix.view.adView;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.pl.ads.FullMopub;
import com.pl.ads.view.DIYadsListener;

class FullMopubInterstitial extends AdViewBase {
	FullMopubInterstitial(AdInfoData cData, String originAdId){
        super(cData, originAdId);
		
	}

	@Override
	public void showAd(Object[] ext){
		super.showAd(ext);
		runOnUiThread(new Runnable() {
			public void run() {
				// Only a ready wrapper is shown; otherwise the call does nothing.
				if (mInterstitialAd != null && mInterstitialAd.isReady()) {
					mInterstitialAd.showAds(mInsActivity,AdUtil.mNativeAdsCloseTime);
					adShowed();
				}
			}
		});
	}
	
	@Override
	public void loadAd(){
		if(hasUsefulAd()){
			adLoaded();
			return;
		}
		// The wrapper is created once with its listener and reused by later loads.
		if(mInterstitialAd == null){
			mInterstitialAd = new FullMopub(mInsActivity, getAdId(), new DIYadsListener()
			{
			    @Override
			    public void onAdsLoaded()
			    {
			    	adLoaded(true);
			    }

			    @Override
			    public void onAdError()
			    {
			        adLoadFailed();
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
		// Nothing new is started while isLoading() is true.
		if (!isLoading()){
			sendRequestEvent();
			recordLoading();
			mInterstitialAd.loadAds();
		}
	}
	FullMopub mInterstitialAd;
}
