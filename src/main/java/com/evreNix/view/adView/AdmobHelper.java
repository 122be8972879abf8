/*
 * Holds the Google Mobile Ads setup shared by the banners. init starts the SDK once per flag
 * reset, and the builder methods create request builders for the fixed AdView and for the adaptive
 * PublisherAdView. Both kinds attach an extras bundle for AdMobAdapter, which marks requests as
 * non-personalized when Policy.personalAds() is false.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.os.Bundle;

import com.evreNix.utils.AdUtil;
import com.custom.policy.Policy;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.util.Arrays;

public class AdmobHelper {
	/**
	 * volatile because destroy writes it without holding the lock that init uses.
	 */
	protected static volatile boolean mInited;
	public static synchronized void init(Activity act, String id) {
		if(mInited){
			return;
		}
		// In debug builds the test device IDs are registered before initialize, so the first
		// requests already use them.
		if(AdUtil.debug){
			RequestConfiguration configuration = new RequestConfiguration.Builder()
				    .setTestDeviceIds(Arrays.asList(AdUtil.mAdmobTestDevice))
				    .build();
			MobileAds.setRequestConfiguration(configuration);
		}
		MobileAds.initialize(act);
		mInited = true;
	}
	
	static void destroy(){
		mInited = false;
	}
	
	static AdRequest.Builder getBuilder(){
		return getBuilder(new Bundle());
	}
	
	static AdRequest.Builder getBuilder(Bundle ex){
		// npa=1 asks for non-personalized ads and rdp=1 asks for restricted data processing. Both
		// are written into the caller's bundle, which is changed in place.
		if(!Policy.personalAds()) {
			ex.putString("npa", "1");
			ex.putString("rdp", "1");
		}
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addNetworkExtrasBundle(AdMobAdapter.class, ex);
		return builder;
	}
	
	
	static PublisherAdRequest.Builder getAdaptiveBuilder(){
		return getAdaptiveBuilder(new Bundle());
	}
	
	static PublisherAdRequest.Builder getAdaptiveBuilder(Bundle ex){
		if(!Policy.personalAds()) {
			ex.putString("npa", "1");
			ex.putString("rdp", "1");
		}
		PublisherAdRequest.Builder builder;
		// Unlike getBuilder, this builder also registers the test device whenever one is set,
		// debug or not.
		if(AdUtil.mAdmobTestDevice != null){
			builder = new PublisherAdRequest.Builder().addTestDevice(AdUtil.mAdmobTestDevice);
		} else {
			builder = new PublisherAdRequest.Builder();
		}
		
		builder.addNetworkExtrasBundle(AdMobAdapter.class, ex);
		return builder;
	}
	
}
