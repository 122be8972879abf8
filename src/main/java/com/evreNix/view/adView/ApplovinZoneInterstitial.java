/*
 * Loads and shows an AppLovin interstitial for one zone. loadAd asks the SDK ad service for the
 * zone's next ad, and the load listener stores the result in mAppLovinAd. showAd renders the
 * stored ad in a dialog that is created once. When the ad is hidden, the stored ad is cleared. On
 * every tick, onUpdateTimer copies whether an ad is held into the mAdReady string.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

class ApplovinZoneInterstitial extends AdViewBase {
	private String mAppK;
	private String mPlacementId;
	AppLovinInterstitialAdDialog mAppLovinInterstitialAdDialog;
	/**
	 * The loaded ad waiting to be shown; null means there is none. It is cleared when the ad is
	 * hidden and on destroy.
	 */
	AppLovinAd mAppLovinAd;

	ApplovinZoneInterstitial(AdInfoData adInfoData, String id) {
		super(adInfoData, id);
	}

	public void init(Activity activity, RelativeLayout relativeLayout) {
		super.init(activity, relativeLayout);
		String[] keys = spiltID(2, getAdId());
		mAppK = keys[0];
		mPlacementId = keys[1];
		ApplovinNewHelper.init(mInsActivity, mAppK);
	}

	AppLovinAdLoadListener mAppLovinAdLoadListener = new AppLovinAdLoadListener() {
		public void adReceived(AppLovinAd ad) {
			mAppLovinAd = ad;
			adLoaded(true);
		}

		public void failedToReceiveAd(int errorCode) {
			adLoadFailed();
			logMessage(AppLovinInterstitialAdDialog.class.getSimpleName(), errorCode, "");
		}
	};

	public void showAd(Object[] params) {
		super.showAd(params);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mAppLovinAd != null) {
					// The dialog is created once and reused, but its listeners are set again
					// before every show.
					if (mAppLovinInterstitialAdDialog == null)
						mAppLovinInterstitialAdDialog = AppLovinInterstitialAd.create(ApplovinNewHelper.getApplovinInstance(), mInsActivity);
					mAppLovinInterstitialAdDialog.setAdDisplayListener(mAppLovinAdDisplayListener);
					mAppLovinInterstitialAdDialog.setAdClickListener(mAppLovinAdClickListener);
					mAppLovinInterstitialAdDialog.setAdVideoPlaybackListener(mAppLovinAdVideoPlaybackListener);
					mAppLovinInterstitialAdDialog.showAndRender(mAppLovinAd);
				} else {
					// Asking to show with no stored ad is reported as a failed load.
					adLoadFailed();
				}
			}
		});
	}

	AppLovinAdClickListener mAppLovinAdClickListener = new AppLovinAdClickListener() {
		@Override
		public void adClicked(AppLovinAd ad) {
			ApplovinZoneInterstitial.this.adClicked();
		}
	};

	AppLovinAdDisplayListener mAppLovinAdDisplayListener = new AppLovinAdDisplayListener() {
		@Override
		public void adDisplayed(AppLovinAd ad) {
			adShowed();
		}

		@Override
		public void adHidden(AppLovinAd ad) {
			// Clearing the ad makes the next timer tick report mAdReady as "false".
			mAppLovinAd = null;
			adClosed();
		}
	};

	AppLovinAdVideoPlaybackListener mAppLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
		public void videoPlaybackBegan(AppLovinAd ad) {
		}

		public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
		}
	};

	public void loadAd() {
		// If the base class already reports a usable ad, success is reported without a new
		// request.
		if (hasUsefulAd()) {
			adLoaded();
			return;
		}
		// A missing placement id is reported as a failure, unlike the banner, which returns
		// silently.
		if (TextUtils.isEmpty(mPlacementId)) {
			adLoadFailed();
			return;
		}
		if (isLoading())
			return;
		// The request event and loading mark are recorded before the asynchronous SDK call, whose
		// listener reports the outcome.
		sendRequestEvent();
		recordLoading();
		ApplovinNewHelper.getApplovinInstance().getAdService().loadNextAdForZoneId(mPlacementId, mAppLovinAdLoadListener);
	}

	@Override
	public void onUpdateTimer() {
		super.onUpdateTimer();
		// The ready flag is updated on the UI thread after the base class has handled the tick,
		// based only on whether an ad object is held.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAppLovinAd != null) {
					mAdReady = "true";
				} else {
					mAdReady = "false";
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is destroyed and both references are dropped, so a later showAd with no ad
		// reports a failed load.
		ApplovinNewHelper.destroy();
		mAppLovinAd = null;
		mAppLovinInterstitialAdDialog = null;
	}
}
