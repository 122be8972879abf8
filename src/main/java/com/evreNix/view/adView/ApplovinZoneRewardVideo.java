/*
 * Loads, shows and rewards an AppLovin incentivized video for one zone. loadAd creates the SDK
 * object for the placement once and preloads it. Both the timer and showAd ask that object whether
 * an ad is ready to display. The reward depends on the playback listener: a fully watched video
 * calls adRewarded, and anything else calls adRewardFailed. A failed reward validation is reported
 * as a failed load.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Map;

class ApplovinZoneRewardVideo extends AdViewBase {
	private String mAppK;
	private String mPlacementId;
	/**
	 * Created on the first loadAd that gets past the checks, reused for each preload, and set to
	 * null on destroy.
	 */
	AppLovinIncentivizedInterstitial mRewardVideo;

	ApplovinZoneRewardVideo(AdInfoData adInfoData, String id) {
		super(adInfoData, id);
	}

	public void init(Activity activity, RelativeLayout relativeLayout) {
		super.init(activity, relativeLayout);
		String[] keys = spiltID(2, getAdId());
		mAppK = keys[0];
		mPlacementId = keys[1];
		ApplovinNewHelper.init(mInsActivity, mAppK);
	}

	private AppLovinAdLoadListener mAppLovinAdLoadListener = new AppLovinAdLoadListener() {
		public void adReceived(AppLovinAd ad) {
			// The ad object is not kept; readiness is read later from
			// mRewardVideo.isAdReadyToDisplay().
			adLoaded(true);
		}

		public void failedToReceiveAd(int errorCode) {
			adLoadFailed();
		}
	};

	AppLovinAdRewardListener adRewardListener = new AppLovinAdRewardListener() {
		public void validationRequestFailed(AppLovinAd ad, int responseCode) {
			// A failed validation request is reported as a load failure; the other reward
			// callbacks do nothing.
			adLoadFailed();
		}

		public void userDeclinedToViewAd(AppLovinAd ad) {
		}

		public void userOverQuota(AppLovinAd ad, Map response) {
		}

		public void userRewardRejected(AppLovinAd ad, Map response) {
		}

		public void userRewardVerified(AppLovinAd ad, Map response) {
		}
	};

	AppLovinAdVideoPlaybackListener mAppLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
		public void videoPlaybackBegan(AppLovinAd ad) {
		}

		public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
			// The reward depends only on the fullyWatched flag, not on the server reward callbacks
			// above.
			if (fullyWatched) {
				adRewarded();
			} else {
				adRewardFailed();
			}
		}
	};

	AppLovinAdDisplayListener mAppLovinAdDisplayListener = new AppLovinAdDisplayListener() {
		@Override
		public void adDisplayed(AppLovinAd ad) {
			adShowed();
		}

		@Override
		public void adHidden(AppLovinAd ad) {
			adClosed();
		}
	};
	
	AppLovinAdClickListener mAppLovinAdClickListener = new AppLovinAdClickListener() {

		@Override
		public void adClicked(AppLovinAd ad) {
			ApplovinZoneRewardVideo.this.adClicked();
		}
	};

	public void loadAd() {
		if (hasUsefulAd()) {
			adLoaded();
			return;
		}
		if (TextUtils.isEmpty(mPlacementId)) {
			adLoadFailed();
			return;
		}
		// Created before the isLoading check, so the object exists even when this call skips the
		// request.
		if (mRewardVideo == null) {
			mRewardVideo = AppLovinIncentivizedInterstitial.create(mPlacementId, ApplovinNewHelper.getApplovinInstance());
		}
		if (isLoading())
			return;
		sendRequestEvent();
		recordLoading();
		mRewardVideo.preload(mAppLovinAdLoadListener);
	}

	@Override
	public void onUpdateTimer() {
		super.onUpdateTimer();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// mAdReady becomes "true" only while the SDK object exists and says an ad can be
				// displayed.
				if (mRewardVideo != null && mRewardVideo.isAdReadyToDisplay()) {
					mAdReady = "true";
				} else {
					mAdReady = "false";
				}
			}
		});
	}

	@Override
	public void showAd(Object[] params) {
		super.showAd(params);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRewardVideo != null && mRewardVideo.isAdReadyToDisplay()) {
					// All four listeners are passed with each show, so the reward, display and
					// click callbacks apply only to this display.
					mRewardVideo.show(mInsActivity, adRewardListener, mAppLovinAdVideoPlaybackListener,mAppLovinAdDisplayListener,mAppLovinAdClickListener);
				} else {
					// Showing before an ad is ready counts as a failed reward, not a failed load.
					adRewardFailed();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ApplovinNewHelper.destroy();
		// Once the reference is dropped, the next loadAd that passes its checks creates a new SDK
		// object.
		if(mRewardVideo != null){
			mRewardVideo=null;
		}
	}
}
