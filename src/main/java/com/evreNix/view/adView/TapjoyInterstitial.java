/*
 * Wraps a Tapjoy placement as an interstitial ad driven by the AdViewBase lifecycle. The
 * constructor splits the ad id into an app key and a placement id, and init starts the SDK through
 * TapjoyHelper. loadAd builds one TJPlacement and requests content. The placement listener reports
 * results back through the base class's adLoaded, adLoadFailed, adShowed, adClosed and adClicked.
 * showAd plays content only once the placement says it is ready, and onStart and onStop forward
 * the activity lifecycle to Tapjoy.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

public class TapjoyInterstitial extends AdViewBase {
    private String mAppK;
    private String mPlacementId;
    TJPlacement mInterstitialAd;

    TapjoyInterstitial(AdInfoData adInfoData, String id) {
        super(adInfoData, id);
        // spiltID is asked for two parts: element 0 is used as the Tapjoy app key and element 1 as
        // the placement id.
        String[] split = spiltID(2, getAdId());
        mAppK = split[0];
        mPlacementId = split[1];
    }

    @Override
    public void init(final Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        // An empty key skips SDK start; loadAd then fails on its own empty-key check.
        if (!TextUtils.isEmpty(mAppK)) {
            TapjoyHelper.init(activity, mAppK);
        }
    }

    @Override
    public void loadAd() {
        // Fails at once when either id part is empty or the SDK is not connected, so no placement
        // is built or requested in that state.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK) || !Tapjoy.isConnected()) {
            logMessage(Tapjoy.class.getSimpleName(), 0, "(mPlacementId || mAppK  is null) || Tapjoy disConnect ");
            adLoadFailed();
            return;
        }
        // If the base class already holds a usable ad, loaded is reported again without a new
        // request.
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        // The placement is built once and reused for every later request; onDestroy clears it, so
        // the next load builds a new one.
        if (mInterstitialAd == null) {
            mInterstitialAd = new TJPlacement(mInsActivity, mPlacementId, mListener);
        }
        // A request already recorded as loading is not repeated.
        if (!isLoading()) {
            sendRequestEvent();
            recordLoading();
            mInterstitialAd.requestContent();
        }
    }

    @Override
    public void showAd(Object[] objects) {
        super.showAd(objects);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Content must be ready; otherwise the show attempt is reported as a load failure.
                // When ready, the mask is shown first and content plays from its callback.
                if (mInterstitialAd != null && mInterstitialAd.isContentReady()) {
                    showMaskBeforeAd(new OnCallbackListener() {
                        @Override
                        public void onCallback() {
                            mInterstitialAd.showContent();
                        }
                    });
                } else {
                    adLoadFailed();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInterstitialAd = null;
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
            // A successful request may still carry no content, which counts as a failure; with
            // content, loaded is reported later from onContentReady.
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

        // Purchase and reward requests are ignored for interstitials.
        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            adClicked();
        }
    };
}
