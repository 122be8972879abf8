/*
 * Loads and shows a Chartboost rewarded video for one placement, through the shared
 * ChartBoostHelper setup and ChartBoostRewardVideoListener. The flow matches the interstitial:
 * loadAd validates the three id parts, registers the listener and requests caching once.
 * onUpdateTimer mirrors the cache state into mAdReady, and showAd plays the video only if it is
 * cached.
 */
package com.evreNix.view.adView;

import android.text.TextUtils;

import com.evreNix.data.AdInfoData;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

class ChartBoostRewardVideo extends AdViewBase {
    private ChartboostDelegate mListener = new ChartBoostRewardVideoListener(this);
    String mPlacementId;
    private String mAppK;
    private String mAssign;

    ChartBoostRewardVideo(AdInfoData data, String id) {
        super(data, id);
        String[] ids = spiltID(3, getAdId());
        mAppK = ids[0];
        mAssign = ids[1];
        mPlacementId = ids[2];
    }

    @Override
    public void showAd(Object... values) {
        super.showAd(values);

        runOnUiThread(new Runnable() {
            public void run() {
                // No mask is shown before the video. A missing cache is reported through
                // adRewardFailed rather than a load failure.
                if (Chartboost.hasRewardedVideo(mPlacementId)) {
                    Chartboost.showRewardedVideo(mPlacementId);
                } else {
                    adRewardFailed();
                }
            }
        });
    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Chartboost.hasRewardedVideo(mPlacementId)) {
                    mAdReady = "true";
                } else {
                    mAdReady = "false";
                }
            }
        });
    }

    @Override
    public void loadAd() {
        // The ad id is split as app id, app signature, placement; an empty part fails the load
        // immediately.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK) || TextUtils.isEmpty(mAssign)) {
            adLoadFailed();
            return;
        }
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        ChartBoostHelper.init(mInsActivity, mAppK, mAssign);
        // If another object already registered this placement id, that object keeps receiving
        // these callbacks.
        ChartBoostHelper.addDelageta(mPlacementId, mListener);
        if (!isLoading()) {
            sendRequestEvent();
            recordLoading();
            Chartboost.cacheRewardedVideo(mPlacementId);
        }
    }

    @Override
    public void onDestroy() {
        // Clears routing for all Chartboost placements, not only this one.
        ChartBoostHelper.onDestroy();
    }
}
