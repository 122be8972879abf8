/*
 * Shows an AdMob native ad, in either the app-install or the content format, inside a
 * RelativeLayout that starts hidden, and rotates creatives by how often they were shown.
 * loadNewNativeAd builds one AdLoader lazily and requests ads, retrying on failure. changeNativeAd
 * binds the first ad at once and parks each later ad in mNextNativeMenuAd until mShowCount reaches
 * AdUtil.mNativeShowCount. showAd counts displays, hideAd swaps in the waiting ad, and
 * updateAdView binds an ad only while the container is not visible. View work runs through
 * runOnUiThread.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.evreNix.view.widget.MyScrollText;
import com.facebook.internal.plugin.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

class AdmobNativeMenu extends AdViewBase {
	AdmobNativeMenu(AdInfoData info, String adId) {
		super(info, adId);
	}

	@Override
	public void init(Activity activity, RelativeLayout parentLayout) {
		super.init(activity, parentLayout);
		AdmobHelper.init(activity, getAdId());
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The container starts GONE and is attached once here; showAd passes it to
				// AdUtil.calculateNativeMenuADHidden with the menu count.
				mNativeMenuLayout = new RelativeLayout(mInsActivity);
				mNativeMenuLayout.setVisibility(View.GONE);
				mLayout.addView(mNativeMenuLayout);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		AdmobHelper.destroy();
		super.onDestroy();
	}

	@Override
	public String isReady() {
		// Once a ready creative has been shown the limit number of times, "overTimer" is returned
		// without starting a load. For example, with a limit of 3 and mShowCount 3, the result is
		// "overTimer".
		if (mAdReady.equals("true") && mShowCount >= AdUtil.mNativeShowCount) {
			return "overTimer";
		}
		// A "false" state starts a new load on the UI thread, but this call still returns "false".
		if (mAdReady.equals("false"))
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					loadNewNativeAd();
				}
			});
		}
		return mAdReady;
	}
	
	@Override
	public void onUpdateTimer()
	{
		// Returns while a load is in flight, so that a refresh is not requested twice.
		if (mLoading)
		{
			return ;
		}
		
		boolean isOverTimer = false;
		if ("true".equals(mAdReady))
		{
			long mCurrentTime = System.currentTimeMillis();
			// Resetting mLoadedTime when the ad expires stops every later tick from requesting
			// again before the new ad arrives.
			if (mCurrentTime - mLoadedTime > getDiscardTime())
			{
				mLoadedTime = mCurrentTime;
				isOverTimer = true;
			}
		}
		if (isOverTimer)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					loadNewNativeAd();
				}
			});
		}
	}
	
	@Override
	public void showAd(Object[] params) {
		super.showAd(params);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The first showAd call creates the loader and starts the first request.
					if (mAdLoader == null) {
						loadNewNativeAd();
					}
					int menuCount = 0;
					String callFrom = "";
					// params[0] must be an Integer menu count; any other value makes the cast
					// throw, and the empty catch swallows it. With no params, menuCount is 0 and
					// callFrom is "none".
					if (params != null && params.length > 0) {
						menuCount = (int)params[0];
					}
					else
					{
						callFrom = "none";
					}
					AdUtil.calculateNativeMenuADHidden(mNativeMenuLayout, menuCount, callFrom);
					// Only shows made while an ad is ready count toward the limit that isReady,
					// hideAd and changeNativeAd compare against.
					if (mAdReady.equals("true")) {
						mShowCount++;
					}
					requestScrollFocus();
				} catch (Exception e) {
					
				}
			}
		});
	}

	@Override
	public void hideAd()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				try {
					if (mNativeMenuLayout != null) {
						mNativeMenuLayout.setVisibility(View.GONE);
					}
					// Below the show limit, the current creative is kept and nothing is
					// prefetched, unless no ad view is shown yet and one is pending.
					if (mShowCount < AdUtil.mNativeShowCount && (mCurrentMenuAdView != null || mNextNativeMenuAd == null))
					{
						return ;
					}
					// At or past the limit with nothing waiting, a new request is started; its
					// result arrives later through changeNativeAd.
					if (mNextNativeMenuAd == null) {
						loadNewNativeAd();
					}
					// The container was just hidden, so updateAdView passes its visibility check
					// and swaps in the waiting ad.
					if (mNextNativeMenuAd != null) {
						updateAdView(mNextNativeMenuAd);
					}
				} catch (Exception e)
				{
					
				}
			}
		});
	}
	
	RelativeLayout mNativeMenuLayout;
	AdLoader mAdLoader;
	/**
	 * Counts ready shows since the last bind; updateAdView resets it to 0.
	 */
	int mShowCount = 0;
	private NativeAppInstallAdView mInstallAdView;
	private NativeContentAdView mContentAdView;
	private NativeAd mCurrentNativeMenuAd;
	private View mCurrentMenuAdView;
	/**
	 * The ad waiting to be bound; updateAdView clears it when it binds an ad.
	 */
	NativeAd mNextNativeMenuAd;
	private boolean mNoFill = false;
	final void loadNewNativeAd() {
		if (mInsActivity == null) {
			return ;
		}
		if (mAdLoader == null) {
			AdLoader.Builder builder = new AdLoader.Builder(mInsActivity, getAdId())
          	.withNativeAdOptions(new NativeAdOptions.Builder()
                  .setAdChoicesPlacement(1)
                  .build());
			// Both formats go to changeNativeAd, so one loader serves either kind of creative.
			builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
				public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
					changeNativeAd(ad);
				}
			});
			builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
				@Override
				public void onContentAdLoaded(NativeContentAd ad) {
					changeNativeAd(ad);
				}
			});
			builder.withAdListener(new AdListener(){
	             @Override
	             public void onAdFailedToLoad(int errorCode) {
                     super.onAdFailedToLoad(errorCode);
                     logMessage(mAdLoader.getClass().getName(), errorCode, "");
                 // Each failure raises the try count; a retry is scheduled after
                 // getDelayToNextCache only while that count is at most getTryCacheTimes.
                 increaseCurrentTryCacheTimes();
                 if (m_currentTryCacheTimes <= getTryCacheTimes())
                 {
                     asynRunOnUiThreadDelayed(new Runnable() {
                         @Override
                         public void run() {
                             loadNewNativeAd();
                         }
                     }, getDelayToNextCache());
                 }
	             }
	             @Override
	         	 public void onAdLeftApplication() {
	         	   super.onAdLeftApplication();
	         	   // Leaving the app from the ad is reported as a click.
	         	   adClicked();
	         	}
	         });
			mAdLoader = builder.build();
		}
		// Skips a new request while one is in flight, so calls from isReady, onUpdateTimer, showAd
		// and hideAd do not stack up.
		if (!mAdLoader.isLoading())
		{
            AdRequest.Builder adRequestBuilder = AdmobHelper.getBuilder();
            sendRequestEvent();
            mAdLoader.loadAd(adRequestBuilder.build());
		}
	}
	
	/**
	 * mCurrentNativeMenuAd is set only on the first ad, so only that ad is bound straight away.
	 * Later ads replace the waiting ad and are bound at once only when the limit is reached, for
	 * example 3 shows with a limit of 3.
	 */
	final void changeNativeAd(NativeAd ad) {
		adLoaded(true);
		if (mCurrentNativeMenuAd == null)
		{
			mCurrentNativeMenuAd = ad;
			mNextNativeMenuAd = ad;
			updateAdView(ad);
			return ;
		}
		mNextNativeMenuAd = ad;
		if (mShowCount >= AdUtil.mNativeShowCount)
		{
			updateAdView(mNextNativeMenuAd);
		}
	}
	
	final void updateAdView(NativeAd ad) {
		if (mInsActivity == null) {
			return;
		}
		// While the container is visible, nothing is swapped and mNextNativeMenuAd stays set, so
		// hideAd can bind it after hiding.
		if (mNativeMenuLayout.getVisibility() == View.VISIBLE)
		{
			return ;
		}
		if (mCurrentMenuAdView != null)
		{
			mCurrentMenuAdView.setVisibility(View.GONE);
		}
		// Clearing the waiting ad and zeroing the count starts a new show cycle for the bound
		// creative.
		mNextNativeMenuAd = null;
		mShowCount = 0;
		if (ad instanceof NativeAppInstallAd) {
			NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) ad;
			// Each format view is inflated once and reused; both stay in mNativeMenuLayout, and
			// the one not in use is hidden above.
			if (mInstallAdView == null)
			{
				mInstallAdView = new NativeAppInstallAdView(mInsActivity);
				View nativeMenu = LayoutInflater.from(mInsActivity).inflate(R.layout.menu_ad_admob, mInstallAdView, false);
				mInstallAdView.addView(nativeMenu);
				mNativeMenuLayout.addView(mInstallAdView);
				// A failed registration is only logged, yet the headline and call-to-action casts
				// below still assume a MyScrollText and a TextView.
				try {
					mInstallAdView.setHeadlineView(mInstallAdView.findViewById(R.id.ad_title));
					mInstallAdView.setCallToActionView(mInstallAdView.findViewById(R.id.ad_cta));
					mInstallAdView.setImageView(mInstallAdView.findViewById(R.id.native_ad_media_image));
					MediaView mediaView = mInstallAdView.findViewById(R.id.native_ad_media);
					mInstallAdView.setMediaView(mediaView);
				}
				catch (Exception e)
				{
					logMessage(NativeAppInstallAdView.class.getName(), 0, e.toString());
				}
			}
			((MyScrollText)mInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
			((TextView)mInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
			List<NativeAd.Image> images = nativeAppInstallAd.getImages();
			// An install ad with images shows its first image; otherwise the media view is shown.
			if (images.size() > 0)
			{
				mInstallAdView.getImageView().setVisibility(View.VISIBLE);
				((ImageView)mInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
			}
			else
			{
				mInstallAdView.getMediaView().setVisibility(View.VISIBLE);
			}
			mInstallAdView.setNativeAd(ad);
			mCurrentMenuAdView = mInstallAdView;
		} else {
			NativeContentAd nativeContentAd = (NativeContentAd) ad;
			if (mContentAdView == null)
			{
				mContentAdView = new NativeContentAdView(mInsActivity);
				View nativeMenu = LayoutInflater.from(mInsActivity).inflate(R.layout.menu_ad_admob, mContentAdView, false);
				mContentAdView.addView(nativeMenu);
				mNativeMenuLayout.addView(mContentAdView);
				try
				{
					mContentAdView.setHeadlineView(mContentAdView.findViewById(R.id.ad_title));
					mContentAdView.setCallToActionView(mContentAdView.findViewById(R.id.ad_cta));
					mContentAdView.setImageView(mContentAdView.findViewById(R.id.native_ad_media_image));
					// The content view always uses the image view, which is made visible once at
					// creation.
					mContentAdView.getImageView().setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					logMessage(NativeContentAd.class.getName(), 0, e.toString());
				}
			}
			((MyScrollText)mContentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
			((TextView)mContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
			List<NativeAd.Image> images = nativeContentAd.getImages();
			if (images.size() > 0)
			{
				((ImageView)mContentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
			}
			mContentAdView.setNativeAd(ad);
			mCurrentMenuAdView = mContentAdView;
		}
		mCurrentMenuAdView.setVisibility(View.VISIBLE);
		// Restarts the headline scroll for the newly bound creative.
		requestScrollFocus();
	}
	
	final void requestScrollFocus()
	{
		try {
			((MyScrollText) mCurrentMenuAdView.findViewById(R.id.ad_title)).startForHead();
		}
		catch (Exception e) {
		}
	}
}
