/*
 * Shows an AppLovin banner inside the given RelativeLayout and reloads it on a timer. init splits
 * the ad id into two parts, passing the first to ApplovinNewHelper.init and keeping the second as
 * the placement id. loadAd creates the banner view once on the UI thread, adds it to the layout
 * hidden, and requests the next ad. The load listener then reapplies the visibility last chosen by
 * showAd or hideAd. onUpdateTimer decides when to request again, and a click that leaves the app
 * hides the banner and triggers one reload.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.calbetor.lib.base.Tools;

public class ApplovinZoneBanner extends AdViewBase {
	/**
	 * Counts timer ticks while no ad is ready, and is reset to 0 each time it reaches
	 * AdUtil.mBannerRefreshTime.
	 */
	private int mTime;
	private String mAppK;
	AppLovinAdView mBottomBannerAdView;
	String mPlacementId;
	/**
	 * Counts timer ticks while the banner is visible, and is reset on every load request and on
	 * every received ad.
	 */
	int mShowTime = 0;
	/**
	 * Visibility chosen by the last showAd or hideAd, and reapplied when an ad arrives. It starts
	 * as GONE, so an ad received before any showAd stays hidden.
	 */
	int mVisibility = View.GONE;

	ApplovinZoneBanner(AdInfoData adInfoData, String id) {
		super(adInfoData, id);
	}

	public void init(Activity activity, RelativeLayout relativeLayout) {
		super.init(activity, relativeLayout);
		String[] keys = spiltID(2, getAdId());
		mAppK = keys[0];
		mPlacementId = keys[1];
		ApplovinNewHelper.init(mInsActivity, mAppK);
	}

	/**
	 * Lets a burst of leave-application events start only one reload; any load result sets it back
	 * to true.
	 */
	boolean mShouldRefresh = true;
	AppLovinAdLoadListener mAppLovinAdLoadListener = new AppLovinAdLoadListener() {
		public void adReceived(AppLovinAd ad) {
			// A null ad is handled as a failed load, so counters and visibility stay unchanged.
			if (null == ad) {
				adLoadFailed();
				return;
			}
			mShouldRefresh = true;
			mShowTime = 0;
			adLoaded(true);
			mBottomBannerAdView.setVisibility(mVisibility);
		}

		public void failedToReceiveAd(int errorCode) {
			mShouldRefresh = true;
			adLoadFailed();
			logMessage(AppLovinAdView.class.getSimpleName(), errorCode, "");
		}
	};
	AppLovinAdViewEventListener mAppLovinAdViewEventListener = new AppLovinAdViewEventListener() {
		@Override
		public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView ad_view) {
		}

		@Override
		public void adLeftApplication(AppLovinAd ad, AppLovinAdView ad_view) {
			adClicked();
			if (mShouldRefresh) {
				mShouldRefresh = false;
				// Hidden until the next ad arrives, when adReceived restores mVisibility.
				mBottomBannerAdView.setVisibility(View.GONE);
				loadAd();
			}
		}

		@Override
		public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView ad_view, AppLovinAdViewDisplayErrorCode errorCode) {
			adLoadFailed();
			logMessage(AppLovinAd.class.getSimpleName(), 0, "");
		}

		@Override
		public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView ad_view) {
		}
	};

	public void loadAd() {
		// Without a placement id nothing can be requested, so it returns without reporting a
		// failure.
		if (TextUtils.isEmpty(mPlacementId))
			return;
		if (isLoading())
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				recordLoading();
				if (mBottomBannerAdView == null) {
					// Created only once and reused afterwards: 320x50 dp converted to pixels,
					// centred horizontally, hidden, and given both listeners before it is added to
					// the layout.
					mBottomBannerAdView = new AppLovinAdView(ApplovinNewHelper.getApplovinInstance(), AppLovinAdSize.BANNER, mPlacementId, mInsActivity);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Tools.dp2px(mInsActivity, 320.0F), Tools.dp2px(mInsActivity, 50.0F));
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					mBottomBannerAdView.setLayoutParams(layoutParams);
					mBottomBannerAdView.setVisibility(View.GONE);
					mBottomBannerAdView.setAdLoadListener(mAppLovinAdLoadListener);
					mBottomBannerAdView.setAdViewEventListener(mAppLovinAdViewEventListener);
					mLayout.addView(mBottomBannerAdView);
				}
				// Restarts the visible-tick count so a fresh request gets a full interval before
				// the next forced refresh.
				mShowTime = 0;
				sendRequestEvent();
				mBottomBannerAdView.loadNextAd();
			}
		});
	}

	public void showAd(final Object[] parmas) {
		super.showAd(parmas);
		if (TextUtils.isEmpty(mPlacementId))
			return;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mBottomBannerAdView == null) {
					loadAd();
				}
				// The first parameter, as a string, is the location handed to AdUtil; with no
				// parameters it is "none".
				String bottomAdLocation = "none";
				if (parmas != null && parmas.length > 0) {
					bottomAdLocation = String.valueOf(parmas[0]);
				}
				// The view can still be null here, for example when loadAd returned early because
				// a load was in progress, so positioning waits for a later showAd.
				if (null == mBottomBannerAdView)
					return;
				AdUtil.calculateBottomAdHidden(mInsActivity, mBottomBannerAdView, bottomAdLocation);
				// Saves the visibility AdUtil chose so that a later adReceived shows or hides the
				// banner the same way.
				mVisibility = mBottomBannerAdView.getVisibility();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBottomBannerAdView = null;
		ApplovinNewHelper.destroy();
	}

	@Override
	public void onUpdateTimer() {
		if (mBottomBannerAdView == null)
			return;
		if (mLoading)
			return;
		boolean refresh = false;
		// mAdReady holds a string, and only the exact value "true" counts as ready.
		if ("true".equals(mAdReady)) {
			long nowTime = System.currentTimeMillis();
			// Compares in milliseconds: if getDiscardTime() were 60000 and the ad loaded at time
			// t, a tick at t+60001 refreshes and moves mLoadedTime to now.
			if (nowTime - mLoadedTime > getDiscardTime()) {
				refresh = true;
				mLoadedTime = nowTime;
			}
		} else if (++mTime >= AdUtil.mBannerRefreshTime) {
			refresh = true;
			mTime = 0;
		}
		// This check runs independently of the one above. Because it uses ">", a limit of 30
		// triggers a refresh on the 31st visible tick.
		if (mBottomBannerAdView != null && mBottomBannerAdView.getVisibility() == View.VISIBLE && ++mShowTime > AdUtil.mBannerRefreshTime) {
			refresh = true;
			mShowTime = 0;
		}
		if (!refresh)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadAd();
			}
		});
	}

	@Override
	public void hideAd() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mBottomBannerAdView == null)
					return;
				mBottomBannerAdView.setVisibility(View.GONE);
				// Recording GONE here keeps the banner hidden when a later ad arrives.
				mVisibility = mBottomBannerAdView.getVisibility();
			}
		});
	}

}
