/*
 * Adapts the brandio display SDK to AdViewBase. init splits the configured ad id into an app key,
 * used to start the SDK through DisplayHelper, and a placement id. loadAd runs a two-step chain: a
 * placement request whose listener receives an ad provider, then that provider's load, whose
 * listener stores the resulting Ad and reports loaded or failed. The stored Ad is shared by
 * isReady, showAd and the event listener, which clears it on close.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.brandio.ads.AdProvider;
import com.brandio.ads.AdRequest;
import com.brandio.ads.Controller;
import com.brandio.ads.ads.Ad;
import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.exceptions.DioSdkException;
import com.brandio.ads.listeners.AdEventListener;
import com.brandio.ads.listeners.AdLoadListener;
import com.brandio.ads.listeners.AdRequestListener;

class DisplayAds extends AdViewBase {
    Ad mDisplayAd;

    private String mPlacementId, mAppK;

    DisplayAds(AdInfoData data, String mediationId) {
        super(data, mediationId);
    }

    @Override
    public void init(Activity activity, RelativeLayout viewGroup) {
        super.init(activity, viewGroup);
        // The id is read as two parts: element 0 becomes the app key and element 1 the placement
        // id. With an empty app key the SDK is not started here.
        String[] spStr = spiltID(2, getAdId());
        mAppK = spStr[0];
        mPlacementId = spStr[1];
        if (TextUtils.isEmpty(mAppK)) {
            return;
        }
        DisplayHelper.init(activity, mAppK);
    }

    @Override
    public void loadAd() {
        // Without a placement id no request can be built, so the load fails at once instead of
        // reaching the SDK.
        if (TextUtils.isEmpty(mPlacementId)) {
            adLoadFailed();
            return;
        }

        // 判断是否准备好，准备好的话就不加载了
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }

        if (!isLoading()) {
            recordLoading();
            try {
                sendRequestEvent();
                // getPlacement and requestAd can throw DioSdkException. The catch reports a failed
                // load and logs the error with code 0.
                AdRequest adRequest = Controller.getInstance().getPlacement(mPlacementId).newAdRequest();
                adRequest.setAdRequestListener(mSendRequestListener);
                adRequest.requestAd();
            } catch (DioSdkException error) {
                error.printStackTrace();
                adLoadFailed();
                logMessage(AdRequest.class.getName(), 0, error.toString());
            }
        }
    }

    @Override
    public String isReady() {
        if (mDisplayAd != null && mDisplayAd.isLoaded()) {
            return "true";
        }

        return "false";
    }

    @Override
    public void showAd(Object[] arg) {
        super.showAd(arg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no loaded Ad is held, the show becomes failure callbacks: first a reward
                // failure if the held Ad is a rewarded video, then a load failure.
                if (mDisplayAd != null && mDisplayAd.isLoaded()) {
                    mDisplayAd.showAd(mInsActivity);
                } else {
                    if (mDisplayAd != null && mDisplayAd.isRewardedVideo()) {
                        adRewardFailed();
                    }
                    adLoadFailed();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisplayAd != null) {
            mDisplayAd = null;
        }
    }


    /**
     * This is the first loading step. A received provider is told to load with mAdLoadListener,
     * while a no-ad answer ends the load as failed and logs the SDK error code.
     */
    AdRequestListener mSendRequestListener = new AdRequestListener() {
        @Override
        public void onAdReceived(AdProvider ad) {
            try {
                ad.setAdLoadListener(mAdLoadListener);
                ad.loadAd();
            } catch (DioSdkException error) {
                error.printStackTrace();
                adLoadFailed();
                logMessage(AdRequest.class.getName(), 0, error.toString());
            }
        }

        @Override
        public void onNoAds(DIOError error) {
            adLoadFailed();
            logMessage(AdRequest.class.getName(), error.getErrorCode().getValue(), error.getMessage());
        }
    };

    AdLoadListener mAdLoadListener = new AdLoadListener() {
        @Override
        public void onLoaded(Ad ad) {
            // The Ad is kept and wired to mAdEventListener before the loaded check, so even an Ad
            // that is not loaded stays held.
            mDisplayAd = ad;
            mDisplayAd.setEventListener(mAdEventListener);
            if (ad.isLoaded()) {
                adLoaded(true);
            } else {
                adLoadFailed();
            }
        }

        @Override
        public void onFailedToLoad(DIOError error) {
            adLoadFailed();
            logMessage(AdRequest.class.getName(), error.getErrorCode().getValue(), error.getMessage());
        }
    };


    AdEventListener mAdEventListener = new AdEventListener() {
        @Override
        public void onShown(Ad ad) {
            adShowed();
        }

        @Override
        public void onFailedToShow(Ad ad) {
            if (ad.isRewardedVideo()) {
                adRewardFailed();
            }
        }

        @Override
        public void onClicked(Ad ad) {
            adClicked();
        }

        @Override
        public void onClosed(Ad ad) {
            adClosed();
            // Clearing the Ad after it closes makes isReady report false until a new Ad is loaded.
            mDisplayAd = null;
        }

        @Override
        public void onAdCompleted(Ad ad) {
            // A reward is granted only when a rewarded video completes; other ad types finish with
            // no reward callback.
            if (ad.isRewardedVideo()) {
                adRewarded();
            }
        }
    };

}
