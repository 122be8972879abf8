/*
 * Loads and shows a Chartboost interstitial for one placement. It uses the shared SDK set up by
 * ChartBoostHelper and gets results through ChartBoostInterstitialListener. loadAd validates the
 * ids, registers the listener and requests caching. showAd shows the ad behind a mask only if it
 * is cached. onUpdateTimer refreshes mAdReady from the SDK's cache state.
 */
package com.evreNix.view.adView;

import android.text.TextUtils;

import com.evreNix.data.AdInfoData;
import com.evreNix.listener.OnCallbackListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

class ChartBoostInterstitial extends AdViewBase {
    ChartboostDelegate mListener = new ChartBoostInterstitialListener(this);
    String mPlacementId;
    private String mAppK;
    private String mAssign;

    ChartBoostInterstitial(AdInfoData data, String id) {
        super(data, id);
        // The ad id is split into three parts, in the order app id, app signature, placement.
        // loadAd rejects the ad if any part is empty.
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
                if (Chartboost.hasInterstitial(mPlacementId)) {
                    // The interstitial is shown only after the mask callback fires. If nothing is
                    // cached, the failure is reported right away instead.
                    showMaskBeforeAd(new OnCallbackListener() {
                        @Override
                        public void onCallback() {
                            Chartboost.showInterstitial(mPlacementId);
                        }
                    });
                } else {
                    adLoadFailed();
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
                if (Chartboost.hasInterstitial(mPlacementId)) {
                    // mAdReady is a string flag, "true" or "false", and mirrors the SDK's cache
                    // state on each tick.
                    mAdReady = "true";
                } else {
                    mAdReady = "false";
                }
            }
        });
    }

    @Override
    public void loadAd() {
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK) || TextUtils.isEmpty(mAssign)) {
            adLoadFailed();
            return;
        }
        if (hasUsefulAd()) {
            adLoaded();
            return;
        }
        // init is idempotent, so repeated loads are harmless. addDelageta keeps the first listener
        // for this placement id.
        ChartBoostHelper.init(mInsActivity, mAppK, mAssign);
        ChartBoostHelper.addDelageta(mPlacementId, mListener);
        // The loading guard stops a second cache request while one is in flight. The listener is
        // still registered either way.
        if (!isLoading()) {
            sendRequestEvent();
            recordLoading();
            Chartboost.cacheInterstitial(mPlacementId);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared helper for all placements, including rewarded ones, until the next
        // init.
        ChartBoostHelper.onDestroy();
    }
}
