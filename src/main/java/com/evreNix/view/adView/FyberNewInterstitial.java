/*
 * Runs an Inneractive full-screen interstitial. loadAd replaces any earlier spot with a new one
 * holding a fullscreen unit controller, then requests an ad and reports the result through the
 * request listener. showAd attaches the event and video listeners to the selected controller and
 * shows it. mShowStatus marks a shown spot, which onResume then destroys so the next loadAd starts
 * fresh, and dismissal clears the mark.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

class FyberNewInterstitial extends AdViewBase {
	InneractiveAdSpot mInterstitialSpot;
	/**
	 * Set to true when showing starts and false on dismissal or a new load, and read by onResume.
	 */
	boolean mShowStatus ;
	private String mAppK;
	private String mPlacementId;

	@Override
	public void init(final Activity act, RelativeLayout layout) {
		super.init(act, layout);
		if (!TextUtils.isEmpty(mAppK)) {
			FyberNewHelper.init(act, mAppK);
		}
	}

	@Override
	public void showAd(Object[] args) {
		super.showAd(args);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A spot that is not ready at show time is reported as a load failure.
				if (mInterstitialSpot != null
						&& mInterstitialSpot.isReady()) {
					mShowStatus = true;
					InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) mInterstitialSpot
							.getSelectedUnitController();
					fullscreenUnitController.setEventsListener(mFullEventListener);
					// The single shared video controller is attached to the selected unit
					// controller on each show.
					mVideoContentController.setEventsListener(mVideoContentListener);
					fullscreenUnitController.addContentController(mVideoContentController);
					fullscreenUnitController.show(mInsActivity);
				} else {
					adLoadFailed();
				}
			}
		});
	}

	@Override
	public void loadAd() {
		if (TextUtils.isEmpty(mPlacementId)) {
			adLoadFailed();
			return;
		}

		// A usable cached ad satisfies the load without a new request.
		if (hasUsefulAd()) {
			adLoaded();
			return;
		}

		// Requests are skipped while one is in progress; recordLoading marks a new one as started.
		if (!isLoading()) {
			recordLoading();
			mShowStatus = false;
			// Any earlier spot is destroyed before a new spot is created for the request.
			if (mInterstitialSpot != null) {
				mInterstitialSpot.destroy();
				mInterstitialSpot = null;
			}
			mInterstitialSpot = InneractiveAdSpotManager.get().createSpot();
			InneractiveAdRequest request = new InneractiveAdRequest(
					mPlacementId);
			InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();
			mInterstitialSpot.addUnitController(fullscreenUnitController);
			mInterstitialSpot.setMediationVersion("7.7.4");
			mInterstitialSpot.setMediationName("in-house");
			mInterstitialSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
				@Override
				public void onInneractiveSuccessfulAdRequest(
						InneractiveAdSpot spot) {
					adLoaded(true);
				}

				@Override
				public void onInneractiveFailedAdRequest(
						InneractiveAdSpot spot, InneractiveErrorCode code) {
					adLoadFailed();
					logMessage(InneractiveAdSpot.class.getSimpleName(), 1, code.toString());
				}
			});

			sendRequestEvent();
			mInterstitialSpot.requestAd(request);
		}
	}

	@Override
	public String isReady() {
		// mAdReady is returned only while the SDK spot itself is ready; otherwise the answer is
		// "false", whatever mAdReady holds.
		if (mInterstitialSpot != null && mInterstitialSpot.isReady()) {
			return mAdReady;
		}
		return "false";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper clears its flag and destroys the SDK before this unit's spot is destroyed.
		FyberNewHelper.onDestroy();
		if (mInterstitialSpot != null) {
			mInterstitialSpot.destroy();
			mInterstitialSpot = null;
		}
		if (mFullEventListener != null) {
			mFullEventListener = null;
		}
		if (mVideoContentController != null) {
			mVideoContentController = null;
		}
		if (mVideoContentListener != null) {
			mVideoContentListener = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Discard the spot once it has been shown
		if (mShowStatus == true) {
			if (mInterstitialSpot != null) {
				mInterstitialSpot.destroy();
				mInterstitialSpot = null;
			}
		}
	}

	InneractiveFullscreenAdEventsListener mFullEventListener = new InneractiveFullscreenAdEventsListener() {
		@Override
		public void onAdDismissed(InneractiveAdSpot spot) {
			// Clearing the mark means onResume destroys the spot only if it runs before dismissal
			// is reported.
			mShowStatus = false;
			adClosed();
		}

		@Override
		public void onAdImpression(InneractiveAdSpot spot) {
			// Showing is reported at the impression callback, not when show is called.
			adShowed();
		}

		@Override
		public void onAdClicked(InneractiveAdSpot spot) {
			adClicked();
		}

		@Override
		public void onAdWillOpenExternalApp(InneractiveAdSpot spot) {
		}

		@Override
		public void onAdWillCloseInternalBrowser(InneractiveAdSpot spot) {
		}

		@Override
		public void onAdEnteredErrorState(InneractiveAdSpot spot,
				InneractiveUnitController.AdDisplayError adDisplayError) {
		}
	};

	/**
	 * One video controller instance is shared across every show of this unit.
	 */
	InneractiveFullscreenVideoContentController mVideoContentController = new InneractiveFullscreenVideoContentController();

	VideoContentListener mVideoContentListener = new VideoContentListener() {
		// All video callbacks are empty, so video progress, errors and completion are not
		// reported.
		@Override
		public void onProgress(int arg0, int arg1) {

		}

		@Override
		public void onPlayerError() {

		}

		@Override
		public void onCompleted() {
		}
	};

	FyberNewInterstitial(AdInfoData data, String platformClass) {
		super(data, platformClass);
		// The id is split in the constructor, so init can use the app key at once.
		final String[] array = this.spiltID(2, getAdId());
		mAppK = array[0];
		mPlacementId = array[1];
		mShowStatus = false;
	}
}
