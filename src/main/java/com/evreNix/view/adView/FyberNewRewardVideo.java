/*
 * Wraps a full-screen rewarded video from the Inneractive SDK as an AdViewBase unit. The ad id is
 * split into an app key, which init uses to start the SDK through FyberNewHelper, and a placement
 * id, which loadAd uses to request an ad into a fresh ad spot carrying a full-screen unit
 * controller. showAd runs on the UI thread and, when the spot is ready, attaches the events,
 * video-content and rewarded listeners to the spot's selected controller before showing it.
 * mShowStatus marks an ad as on screen, and onResume destroys the spot while that flag is set, so
 * isReady reports "false" until loadAd builds a new spot.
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
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

class FyberNewRewardVideo extends AdViewBase {

    /**
     * First part of the ad id; when it is empty, init does not start the SDK.
     */
    private String mAppK;
    private String mPlacementId;

    /**
     * Replaced on every real load request and cleared by onResume and onDestroy, so null means
     * there is nothing to show.
     */
    InneractiveAdSpot mRewardVideoSpot;
    InneractiveFullscreenUnitController mFullscreenUnitController;
    /**
     * Set when showAd starts a show, cleared on dismissal and at the start of a new load request.
     */
    boolean mShowStatus;

    private boolean mRewarded;

    /**
     * Forwards impression, click and dismissal to the base-class callbacks; dismissal clears
     * mShowStatus before adClosed so a later onResume keeps the spot. Other events are ignored.
     */
    InneractiveFullscreenAdEventsListener mFullEventListener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            adShowed();
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            adClicked();
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

        }

        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            mShowStatus = false;
            adClosed();

        }
    };

    /**
     * Added to the selected controller in showAd so that player errors reach
     * mVideoContentListener.
     */
    InneractiveFullscreenVideoContentController mVideoContentController = new InneractiveFullscreenVideoContentController();
    VideoContentListener mVideoContentListener = new VideoContentListener() {
        @Override
        public void onProgress(int i, int i1) {

        }

        @Override
        public void onCompleted() {

        }

        // A player error is reported as a failed reward; progress and completion are ignored, so
        // completion alone never grants the reward.
        @Override
        public void onPlayerError() {
            adRewardFailed();

        }
    };

    /**
     * The reward is granted only through this listener.
     */
    InneractiveFullScreenAdRewardedListener mRewardedListener = new InneractiveFullScreenAdRewardedListener() {
        @Override
        public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
            adRewarded();
        }

    };

    FyberNewRewardVideo(AdInfoData data, String id) {
        super(data, id);
        // spiltID is asked for two parts: index 0 is the app key, index 1 the placement id.
        String[] ids = spiltID(2, getAdId());
        mAppK = ids[0];
        mPlacementId = ids[1];
        mShowStatus = false;
        mRewarded = false;
    }

    @Override
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        if (!TextUtils.isEmpty(mAppK)) {
            FyberNewHelper.init(activity, mAppK);
        }
    }

    @Override
    public void showAd(final Object[] data) {
        super.showAd(data);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; a missing or not-ready spot is reported as a reward
                // failure rather than a load failure.
                if (mRewardVideoSpot != null && mRewardVideoSpot.isReady()) {
                    mShowStatus = true;
                    // Listeners are attached to the controller the spot selected, not to the one
                    // created in loadAd, and the cast assumes that controller is full-screen.
                    mFullscreenUnitController = (InneractiveFullscreenUnitController) mRewardVideoSpot.getSelectedUnitController();
                    mFullscreenUnitController.setEventsListener(mFullEventListener);
                    mVideoContentController.setEventsListener(mVideoContentListener);
                    mFullscreenUnitController.addContentController(mVideoContentController);
                    mFullscreenUnitController.setRewardedListener(mRewardedListener);
                    mFullscreenUnitController.show(mInsActivity);
                } else {
                    adRewardFailed();
                }
            }
        });
    }

    @Override
    public void loadAd() {


        // The checks run in this order: a missing placement id fails at once, an already usable ad
        // is reported loaded without a new request, and an in-flight load is left alone; only past
        // these is the unit marked as loading.
        if (TextUtils.isEmpty(mPlacementId)) {
            adLoadFailed();
            return;
        }
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        if (isLoading()) {
            return;
        }
        recordLoading();
        mShowStatus = false;
        // Any earlier spot is destroyed so each request gets a fresh spot and the old one's
        // listeners stop firing.
        if (mRewardVideoSpot != null) {
            mRewardVideoSpot.destroy();
            mRewardVideoSpot = null;
        }

        mRewardVideoSpot = InneractiveAdSpotManager.get().createSpot();
        mFullscreenUnitController = new InneractiveFullscreenUnitController();
        InneractiveAdRequest request = new InneractiveAdRequest(mPlacementId);

        //Step1: Attach FullscreenUnitController to InneractiveAdSpot
        mRewardVideoSpot.addUnitController(mFullscreenUnitController);
        mRewardVideoSpot.setMediationVersion("7.7.4");
        mRewardVideoSpot.setMediationName("in-house");
        // A fresh result is reported with adLoaded(true), unlike the cached path above, which uses
        // adLoaded().
        mRewardVideoSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                adLoaded(true);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                adLoadFailed();
                // The SDK error code is logged under the video content controller's class name.
                logMessage(InneractiveFullscreenVideoContentController.class.getSimpleName(), 1, inneractiveErrorCode.toString());
            }
        });

        sendRequestEvent();
        mRewardVideoSpot.requestAd(request);

    }

    @Override
    public String isReady() {

        // Returns the base-class mAdReady string only while a spot exists and reports ready;
        // otherwise the literal "false".
        if (mRewardVideoSpot != null) {
            if (mRewardVideoSpot.isReady()) {
                return mAdReady;
            }
        }
        return "false";
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the show flag is still set, the shown spot is destroyed so it cannot be offered
        // again.
        if (mShowStatus) {
            if (mRewardVideoSpot != null) {
                mRewardVideoSpot.destroy();
                mRewardVideoSpot = null;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Also tears down the helper's state before releasing this unit's spot and listener
        // fields.
        FyberNewHelper.onDestroy();

        if (mRewardVideoSpot != null) {
            mRewardVideoSpot.destroy();
            mRewardVideoSpot = null;
        }
        if (this.mFullEventListener != null) {
            mFullEventListener = null;
        }
        if (this.mVideoContentController != null) {
            mVideoContentController = null;
        }
        if (this.mVideoContentListener != null) {
            mVideoContentListener = null;
        }
    }


}
