/*
 * Loads and shows an AdColony interstitial. The ad id gives the app key and placement id, loadAd
 * configures the SDK and requests the ad, and ADColonyInterstitialCallback stores the filled ad
 * and reports events back to this class.
 */
package com.evreNix.view.adView;

import android.text.TextUtils;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;

/** adcolony插屏
 */
class ADColonyInterstitial extends AdViewBase{
	
	private String mPlacementId;
	private String mAppK;
	AdColonyInterstitialListener mListener = new ADColonyInterstitialCallback(this);
	AdColonyInterstitial mInterstitialAd;
	
	ADColonyInterstitial(AdInfoData data, String adId) {
		super(data, adId);
		// The first value is used as the app key and the second as the placement id. The id is
		// queued here so it is there before any init call needs it.
		String[] values = spiltID(2, getAdId());
		mAppK = values[0];
		mPlacementId = values[1];
		ADColonyHelper.addInitPlacementID(mPlacementId);
	}

	@Override
	public void showAd(Object[] param) {
		super.showAd(param);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Trying to show when nothing is loaded is reported as a load failure.
				if(mInterstitialAd != null){
					showMaskBeforeAd(new OnCallbackListener() {
						public void onCallback() {
							mInterstitialAd.show();
						}
					});
				}else{
					adLoadFailed();
				}
			}
		});
	}

	@Override
	public void loadAd() {
		if (TextUtils.isEmpty(mPlacementId)||TextUtils.isEmpty(mAppK)){
			logMessage(AdColony.class.getSimpleName(), 0, "mPlacementId || mAppk  is null");
			adLoadFailed();
			return;
		}
		if(hasUsefulAd()){
			adLoaded();
			return;
		}
		// No request is sent while isLoading reports one in progress. recordLoading marks the new
		// request before the SDK call.
		if(!isLoading()){		
			recordLoading();
			ADColonyHelper.init(mInsActivity,mAppK);
			AdColony.requestInterstitial(mPlacementId, mListener);
			sendRequestEvent();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// This resets the static helper state shared with every other AdColony view, not just this
		// one.
		ADColonyHelper.onDestroy();
		
		if (mInterstitialAd != null){
			mInterstitialAd.destroy();
			mInterstitialAd = null;
		}
	}
}
