/*
 * Passes AdColony interstitial events to its ADColonyInterstitial owner and keeps the filled ad in
 * the owner's mInterstitialAd so showAd can display it.
 */
package com.evreNix.view.adView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

class ADColonyInterstitialCallback extends AdColonyInterstitialListener{
	
	final ADColonyInterstitial owner;

	ADColonyInterstitialCallback(ADColonyInterstitial owner){
		this.owner = owner;
	}
	@Override
	public void onRequestFilled(AdColonyInterstitial ad) {
		// A new fill replaces any earlier ad, which is destroyed first so that only one ad object
		// is held.
		if(owner.mInterstitialAd!=null){
			owner.mInterstitialAd.destroy();
			owner.mInterstitialAd = null;
		}
		owner.mInterstitialAd=null;
		owner.mInterstitialAd = ad;
		owner.adLoaded(true);
	}
	@Override
	public void onRequestNotFilled(AdColonyZone zone) {
		owner.logMessage(AdColony.class.getSimpleName(), 0, "onRequestNotFilled");
		owner.adLoadFailed();
	}
	@Override
	public void onOpened(AdColonyInterstitial ad) {
		owner.adShowed();
	}
	@Override
	public void onClosed(AdColonyInterstitial ad) {
		owner.adClosed();
	}
	@Override
	public void onExpiring(AdColonyInterstitial ad) {
		owner.logMessage(AdColony.class.getSimpleName(), 0,"onExpiring");
		owner.adLoadFailed();
	}
	@Override
	public void onClicked(AdColonyInterstitial ad) {
		owner.adClicked();
	}
	/**
	 * In-app purchase and leave-application events are ignored.
	 */
	@Override
	public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {}
	@Override
	public void onLeftApplication(AdColonyInterstitial ad) {}
}
