/*
 * Shows an Inneractive banner inside a 50 dp strip that is added hidden to the host layout. init
 * sets up the shared SDK helper and builds the strip on the UI thread. The first showAd creates
 * the ad spot with a view unit controller and a video content controller and requests an ad, while
 * later calls only pass the strip and a package name to AdUtil.calculateBottomAdHidden. The
 * periodic timer requests a new ad once a ready ad outlives the discard time, or after enough
 * ticks pass without one. The request listener binds each loaded ad into the strip.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.calbetor.lib.base.Tools;

class FyberBanner extends AdViewBase {
	InneractiveAdSpot mBottomBannerAdView;
	RelativeLayout mNativeLayout;
	private String mAppK;
	private String mPlacementId;
	/**
	 * Counts timer ticks since the last request while no ad is ready, and is compared against
	 * AdUtil.mBannerRefreshTime.
	 */
	private int mTime = 0;

	@Override
	public void init(final Activity activity, RelativeLayout layout) {
		super.init(activity, layout);
		// mAppK is set in the constructor, so it is available here, and an empty key skips SDK
		// setup.
		if (!TextUtils.isEmpty(mAppK)) {
			FyberNewHelper.init(activity, mAppK);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mNativeLayout = new RelativeLayout(mInsActivity);
				// The width is the shorter window side, so a 1080x1920 window gives a strip 1080
				// px wide and 50 dp high.
				final int layoutWidth = Math.min(Tools.getWindowSize(mInsActivity).width, Tools.getWindowSize(mInsActivity).height);
				final RelativeLayout.LayoutParams nativeParams = new RelativeLayout.LayoutParams(layoutWidth, Tools.dp2px(mInsActivity, 50.0f));
				mNativeLayout.setLayoutParams(nativeParams);
				// The strip starts hidden, and showAd hands it to AdUtil.calculateBottomAdHidden.
				mNativeLayout.setVisibility(View.GONE);
				mLayout.addView(mNativeLayout);
			}
		});
	}

	@Override
	public void showAd(final Object[] array) {
		super.showAd(array);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The spot is built and first requested only once; later calls go straight to
					// the visibility step.
					if (mBottomBannerAdView == null) {
						mBottomBannerAdView = InneractiveAdSpotManager.get().createSpot();
						final InneractiveAdViewUnitController unitController = new InneractiveAdViewUnitController();
						mBottomBannerAdView.addUnitController(unitController);
						InneractiveAdViewVideoContentController videoContentController = new InneractiveAdViewVideoContentController();
						unitController.addContentController(videoContentController);
						mBottomBannerAdView.setRequestListener(spotListener);
						loadAd_();
					}

					// The first argument, if present, is used as the package name, and "none" is
					// used otherwise.
					String pkg = "none";
					if (array != null) {
						if (array.length > 0) {
							pkg = String.valueOf(array[0]);
						}
					}

					AdUtil.calculateBottomAdHidden(mInsActivity, mNativeLayout, pkg);
				} catch (Exception e) {
					// Any failure destroys and clears the spot, so the next showAd rebuilds it
					// from scratch.
					if (mBottomBannerAdView != null) {
						mBottomBannerAdView.destroy();
					}

					mBottomBannerAdView = null;
				}
			}
		});
	}

	final void loadAd_() {
		// Resets the tick counter; setting mLoading makes onUpdateTimer return early while the
		// request is marked in flight.
		mTime = 0;

		final InneractiveAdRequest request = new InneractiveAdRequest(mPlacementId);
		sendRequestEvent();
		mBottomBannerAdView.setMediationVersion("7.7.4");
		mBottomBannerAdView.setMediationName("in_house");
		mBottomBannerAdView.requestAd(request);

		mLoading = true;
	}

	@Override
	public void onUpdateTimer() {
		super.onUpdateTimer();
		if (mBottomBannerAdView == null) {
			return;
		}
		if (mLoading) {
			return;
		}

		boolean need = false;
		// A ready ad is replaced only once getDiscardTime has passed since mLoadedTime, and
		// mLoadedTime is reset to now so the next check starts over.
		if ("true".equals(mAdReady)) {
			final long current = System.currentTimeMillis();
			if (current - mLoadedTime > getDiscardTime()) {
				mLoadedTime = current;
				need = true;
			}
		} else {
			// With a refresh time of 30, the 30th tick without a ready ad triggers a reload.
			++mTime;
			if (mTime >= AdUtil.mBannerRefreshTime) {
				need = true;
			}
		}

		if (need) {
			mTime = 0;
			// The request is made on the UI thread, the same thread that created the spot.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAd_();
				}
			});
		}
	}

	@Override
	public void hideAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the strip is hidden; the spot and its loaded ad are kept.
					if (mNativeLayout != null) {
						mNativeLayout.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mBottomBannerAdView != null) {
				mBottomBannerAdView.destroy();
				mBottomBannerAdView = null;
			}
		} catch (Exception ex) {
		}

		// Clears the helper's init flag and destroys the SDK, so a later init repeats SDK setup.
		FyberNewHelper.onDestroy();
	}

	FyberBanner(AdInfoData data, String platformClass) {
		super(data, platformClass);
		// The id is split here rather than in init, because init needs the app key before the
		// strip is built.
		final String[] array = this.spiltID(2, getAdId());
		mAppK = array[0];
		mPlacementId = array[1];
	}

	InneractiveAdSpot.RequestListener spotListener = new InneractiveAdSpot.RequestListener() {
		@Override
		public void onInneractiveFailedAdRequest(final InneractiveAdSpot spot, final InneractiveErrorCode code) {
			FyberBanner.this.logMessage(InneractiveAdSpot.class.getName(), 0, code.toString());
			FyberBanner.this.adLoadFailed();
		}

		@Override
		public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot spot) {
			try {
				// The new ad replaces whatever the strip held; if binding throws, the exception is
				// only printed and adLoaded is not reported.
				final InneractiveAdViewUnitController adViewUnitController = (InneractiveAdViewUnitController)mBottomBannerAdView.getSelectedUnitController();
				adViewUnitController.setEventsListener(eventsListener);
				mNativeLayout.removeAllViews();
				adViewUnitController.bindView(mNativeLayout);
				adLoaded(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Every callback is empty, so impressions and clicks are not reported from this listener.
	 */
	InneractiveAdViewEventsListener eventsListener = new InneractiveAdViewEventsListener() {
		@Override
		public void onAdImpression(final InneractiveAdSpot spot) {
		}

		@Override
		public void onAdClicked(final InneractiveAdSpot spot) {
		}

		@Override
		public void onAdWillOpenExternalApp(final InneractiveAdSpot spot) {
		}

		@Override
		public void onAdWillCloseInternalBrowser(final InneractiveAdSpot spot) {
		}

		@Override
		public void onAdExpanded(final InneractiveAdSpot spot) {
		}

		@Override
		public void onAdResized(final InneractiveAdSpot spot) {
		}

		@Override
		public void onAdCollapsed(final InneractiveAdSpot spot) {
		}

		@Override
		public void onAdEnteredErrorState(final InneractiveAdSpot spot, final InneractiveUnitController.AdDisplayError adDisplayError) {
		}
	};
}
