/*
 * Shows a Google Mobile Ads banner inside the layout given to init, in one of two modes chosen by
 * AdUtil.isAdaptiveBanner: an adaptive PublisherAdView or a fixed-size AdView. On its first call
 * for a mode, showAd builds that mode's view, attaches a listener that reports load results to the
 * base class, and makes the first request through loadAd_. Later calls only re-apply placement and
 * record the visibility. onUpdateTimer is ticked from outside and schedules reloads on the UI
 * thread. The lifecycle methods forward pause, resume and destroy to the view of the current mode.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

class AdmobBanner extends AdViewBase{

	/**
	 * Built on first use by showAd in adaptive mode; null before that, and again after onDestroy
	 * or after an exception inside showAd.
	 */
	PublisherAdView mAdaptiveBannerAdView;
	/**
	 * The fixed-size counterpart of mAdaptiveBannerAdView, with the same lifetime rules.
	 */
	AdView mBottomBannerAdView;
	AdmobBanner(AdInfoData infoData, String adID){
		super(infoData, adID);
	}
	
	
	@Override
	public void init(Activity mActivity, RelativeLayout mLayout){
		super.init(mActivity, mLayout);
		// AdmobHelper checks a static flag, so only the first init starts the SDK, until
		// AdmobHelper.destroy clears the flag.
		AdmobHelper.init(mActivity, getAdId());
	}
	

	@Override
	public void showAd(final Object... ads) {
		super.showAd(ads);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The mode is read again on every call, and loadAd_ and the lifecycle methods
					// read the same flag, so they all act on the same view.
					if(AdUtil.isAdaptiveBanner){
						if(mAdaptiveBannerAdView == null) {
							//cal banner size
							Display display = mInsActivity.getWindowManager().getDefaultDisplay();
					        DisplayMetrics outMetrics = mInsActivity.getResources().getDisplayMetrics();
					        // Converts the display size to density-independent units using
					        // scaledDensity. A 1080x1920 pixel screen with scaledDensity 3.0 gives
					        // 360x640, so betterWidth is 360, the shorter side.
					        float density  = outMetrics.scaledDensity;
					        float adWidthPixels = display.getWidth();
					        float adHeightPixels  = display.getHeight();
					        int adWidth = (int)(adWidthPixels/density);
					        int adHeight = (int)(adHeightPixels/density);
					        int betterWidth =Math.min(adWidth,adHeight);
		
					        mAdaptiveBannerAdView = new PublisherAdView(mInsActivity);
					        // Two sizes are offered: the adaptive size computed for betterWidth,
					        // and AdSize.BANNER as the fallback.
					        mAdaptiveBannerAdView.setAdSizes(
					                AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(mInsActivity, betterWidth),
					                AdSize.BANNER);
					        mAdaptiveBannerAdView.setAdUnitId(getAdId());
							mLayout.addView(mAdaptiveBannerAdView);
							mAdaptiveBannerAdView.setAdListener(new AdListener() {
								public void onAdFailedToLoad(LoadAdError i) {
									super.onAdFailedToLoad(i);
									logMessage(AdView.class.getName(), i.getCode(), i.getMessage());
									adLoadFailed();
									// Any load result re-arms the one-shot reload in onAdOpened.
									mShouldRefresh = true;
								}
		
								public void onAdLoaded() {
									super.onAdLoaded();
									adLoaded(true);
									mShouldRefresh = true;
									// Applies the last visibility recorded by showAd or hideAd, so
									// a banner hidden before its load finishes stays hidden.
									// mVisibility starts as GONE.
									mAdaptiveBannerAdView.setVisibility(mVisibility);
								}
								
								@Override
								public void onAdOpened() {
									super.onAdOpened();
									// On the first open after a load, the banner is hidden and a
									// fresh ad is requested. mShouldRefresh then stays false until
									// the next load result, so later opens of the same ad do
									// nothing.
									if(mShouldRefresh) {
										mShouldRefresh = false;
										mAdaptiveBannerAdView.setVisibility(View.GONE);
										loadAd_();
									}
								}
								
								public void onAdLeftApplication(){
									adClicked();
								}
							});
							
							loadAd_();
						}
						String gravity = "none";
						// The first vararg, if given, becomes the gravity text through
						// String.valueOf; with no arguments the text stays "none".
						if(ads != null && ads.length > 0){
							gravity = String.valueOf(ads[0]);
						}
						AdUtil.calculateBottomAdHidden(mInsActivity, mAdaptiveBannerAdView, gravity);
						// Stores the visibility left by the placement step, so onAdLoaded can
						// restore it.
						mVisibility = mAdaptiveBannerAdView.getVisibility();
					}else{
						if(mBottomBannerAdView == null) {
							//cal banner size
							Display display = mInsActivity.getWindowManager().getDefaultDisplay();
					        DisplayMetrics outMetrics = mInsActivity.getResources().getDisplayMetrics();
					        float density  = outMetrics.scaledDensity;
					        float adWidthPixels = display.getWidth();
					        float adHeightPixels  = display.getHeight();
					        int adWidth = (int)(adWidthPixels/density);
					        int adHeight = (int)(adHeightPixels/density);
					        int betterWidth =Math.min(adWidth,adHeight);
		
					        mBottomBannerAdView = new AdView(mInsActivity);
					        // With the 360 dp example, 360 is not above 468, so BANNER is used. An
					        // 800x1280 dp screen gives 800 and FULL_BANNER.
					        if(betterWidth > 468){
					        	mBottomBannerAdView.setAdSize(AdSize.FULL_BANNER);
					        } else {
					        	mBottomBannerAdView.setAdSize(AdSize.BANNER);
					        }
					        mBottomBannerAdView.setAdUnitId(getAdId());
							mLayout.addView(mBottomBannerAdView);
							mBottomBannerAdView.setAdListener(new AdListener() {
								@Override
								public void onAdFailedToLoad(LoadAdError i) {
									super.onAdFailedToLoad(i);
									logMessage(AdView.class.getName(), i.getCode(), i.getMessage());
									adLoadFailed();
									mShouldRefresh = true;
								}
		
								@Override
								public void onAdLoaded() {
									super.onAdLoaded();
									adLoaded(true);
									mShouldRefresh = true;
									mBottomBannerAdView.setVisibility(mVisibility);
								}
								
								@Override
								public void onAdOpened() {
									super.onAdOpened();
									if(mShouldRefresh) {
										mShouldRefresh = false;
										mBottomBannerAdView.setVisibility(View.GONE);
										loadAd_();
										adClicked();
									}
								}
							});
							
							loadAd_();
						}
						String gravity = "none";
						if(ads != null && ads.length > 0){
							gravity = String.valueOf(ads[0]);
						}
						AdUtil.calculateBottomAdHidden(mInsActivity, mBottomBannerAdView, gravity);
						mVisibility = mBottomBannerAdView.getVisibility();
					}
				} catch (Exception e) {
					// Any exception drops the current mode's view, so the next showAd rebuilds it,
					// listener and first request included.
					if(AdUtil.isAdaptiveBanner){
						if(mAdaptiveBannerAdView != null) {
							mAdaptiveBannerAdView.destroy();
						}
						mAdaptiveBannerAdView = null;
					}else{
						if(mBottomBannerAdView != null) {
							mBottomBannerAdView.destroy();
						}
						mBottomBannerAdView = null;
					}
				}
			}
		});
	}
	
	private int mTime = 0;
	boolean mShouldRefresh = true;
	int mVisibility = View.GONE;
	
	/**
	 * Resets the tick count and reports the request through sendRequestEvent, then loads into the
	 * current mode's view, which must already exist. mLoading is set afterwards, so onUpdateTimer
	 * skips its ticks while the request is pending.
	 */
	final void loadAd_() {
		mTime = 0;
		sendRequestEvent();
		if(AdUtil.isAdaptiveBanner){
			PublisherAdRequest request = AdmobHelper.getAdaptiveBuilder()
	        .build();
	        mAdaptiveBannerAdView.loadAd(request);
		}else{
			AdRequest request = AdmobHelper.getBuilder()
	        .build();
	        mBottomBannerAdView.loadAd(request);
		}
		mLoading = true;
	}
	
	@Override
	public void onUpdateTimer() {
		// Does nothing until showAd has built at least one view.
		if(!(mBottomBannerAdView == null && mAdaptiveBannerAdView == null)) {
			if(mLoading) {
				return;
			}
			boolean temp = false;
			// While an ad is ready (mAdReady is "true"), a reload happens once more than
			// getDiscardTime() has passed since mLoadedTime. Otherwise each tick counts up, and a
			// reload fires on the AdUtil.mBannerRefreshTime-th tick; with a value of 3, that is
			// the third tick after the last reset.
			if("true".equals(mAdReady)) {
				long time = System.currentTimeMillis();
				if(time - mLoadedTime > getDiscardTime()) {
					temp = true;
					// Moving mLoadedTime forward restarts the elapsed-time check from this reload.
					mLoadedTime = time;
				}
			} else {
				if(++mTime >= AdUtil.mBannerRefreshTime) {
					temp = true;
				}
			}
			if(temp) {
				mTime = 0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadAd_();
					}
				});
			}
		}
	}

	@Override
	public void hideAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(AdUtil.isAdaptiveBanner){
						if(mAdaptiveBannerAdView != null) {
							mAdaptiveBannerAdView.setVisibility(View.GONE);
							mVisibility = mAdaptiveBannerAdView.getVisibility();
						}
					}else{
						if(mBottomBannerAdView != null) {
							mBottomBannerAdView.setVisibility(View.GONE);
							mVisibility = mBottomBannerAdView.getVisibility();
						}
					}
				} catch (Exception e) {}
			}
		});
	}
	
	@Override
	public void onResume() {
		try {
			if(AdUtil.isAdaptiveBanner){
				if(mAdaptiveBannerAdView != null) {
					mAdaptiveBannerAdView.resume();
				}
			}else{
				if(mBottomBannerAdView != null) {
					mBottomBannerAdView.resume();
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public void onPause() {
		try {
			if(AdUtil.isAdaptiveBanner){
				if(mAdaptiveBannerAdView != null) {
					mAdaptiveBannerAdView.pause();
				}
			}else{
				if(mBottomBannerAdView != null) {
					mBottomBannerAdView.pause();
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public void onDestroy() {
		try {
			if(AdUtil.isAdaptiveBanner){
				if(mAdaptiveBannerAdView != null) {
					mAdaptiveBannerAdView.destroy();
					mAdaptiveBannerAdView = null;
				}
			}else{
				if(mBottomBannerAdView != null) {
					mBottomBannerAdView.destroy();
					mBottomBannerAdView = null;
				}
			}
		} catch (Exception e) {}
		// Clearing the helper flag makes a later init start the SDK again; the base class then
		// runs its own cleanup.
		AdmobHelper.destroy();
		super.onDestroy();
	}

}
