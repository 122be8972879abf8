/*
 * Wraps a Tapjoy placement as a rewarded video driven by the AdViewBase lifecycle. The constructor
 * splits the ad id into an app key and a placement id, and init starts the SDK through
 * TapjoyHelper. loadAd builds one TJPlacement with both a placement listener and a video listener,
 * then requests content. Load, show, close and click results go to the base class through the
 * placement listener. The video listener turns a completed video into adRewarded and a video error
 * into adRewardFailed. showAd plays content right away, with no mask, when it is ready.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyRewardVideo extends AdViewBase {
    private String mAppK;
    private String mPlacementId;
    TJPlacement mRewardVideo;

    TapjoyRewardVideo(AdInfoData adInfoData, String id) {
        super(adInfoData, id);
        // Element 0 of the two-part split is the app key and element 1 the placement id.
        String[] split = spiltID(2, getAdId());
        mAppK = split[0];
        mPlacementId = split[1];
    }

    @Override
    public void init(final Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        // With an empty key the SDK is not started, and loadAd later fails on the same check.
        if (!TextUtils.isEmpty(mAppK)) {
            TapjoyHelper.init(activity, mAppK);
        }
    }

    @Override
    public void loadAd() {
        // Fails at once on an empty id part or a disconnected SDK, so nothing is built or
        // requested.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK) || !Tapjoy.isConnected()) {
            logMessage(Tapjoy.class.getSimpleName(), 0, "(mPlacementId || mAppK  is null) || Tapjoy disConnect ");
            adLoadFailed();
            return;
        }
        // An ad the base class already considers usable is reported as loaded without a new
        // request.
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        // Both listeners are attached only when the placement is first built, and the same
        // placement is reused until onDestroy clears it.
        if (mRewardVideo == null) {
            mRewardVideo = new TJPlacement(mInsActivity, mPlacementId, mListener);
            mRewardVideo.setVideoListener(mRewardListener);
        }
        // While a load is recorded as in progress, no second request is sent.
        if (!isLoading()) {
            sendRequestEvent();
            recordLoading();
            mRewardVideo.requestContent();
        }
    }

    @Override
    public void showAd(Object[] objects) {
        super.showAd(objects);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not-ready content is reported as a reward failure, not a load failure, so the
                // caller learns that no reward will come.
                if (mRewardVideo != null && mRewardVideo.isContentReady()) {
                    mRewardVideo.showContent();
                } else {
                    adRewardFailed();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRewardVideo = null;
        TapjoyHelper.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tapjoy.onActivityStart(mInsActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        Tapjoy.onActivityStop(mInsActivity);
    }

    TJPlacementListener mListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            // A successful request with no content counts as a failure; otherwise loaded is
            // reported from onContentReady.
            if (!tjPlacement.isContentAvailable()) {
                logMessage(Tapjoy.class.getSimpleName(), 0, "TJPlacement contentAvailable is false");
                adLoadFailed();
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            logMessage(Tapjoy.class.getSimpleName(), tjError.code, tjError.message);
            adLoadFailed();
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            adLoaded(true);
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            adShowed();
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            adClosed();
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        }

        // Rewards are granted from onVideoComplete, not from this callback.
        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            adClicked();
        }
    };

    TJPlacementVideoListener mRewardListener = new TJPlacementVideoListener() {
        // The start of a video needs no report; onContentShow already reports the show.
        @Override
        public void onVideoStart(TJPlacement tjPlacement) {

        }

        @Override
        public void onVideoError(TJPlacement tjPlacement, String s) {
            // A playback error means no reward for this view.
            adRewardFailed();
        }

        @Override
        public void onVideoComplete(TJPlacement tjPlacement) {
            // Only a video that plays to the end grants the reward.
            adRewarded();
        }
    };
}
