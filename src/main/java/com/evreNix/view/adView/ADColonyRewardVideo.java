/*
 * Loads and shows an AdColony rewarded video. The ad id gives the app key and placement id, and
 * loadAd configures the SDK, registers this video's reward listener under its placement id and
 * requests the ad. Two callback objects report load, show and reward results back to this class.
 */
package com.evreNix.view.adView;

import android.text.TextUtils;

import com.evreNix.data.AdInfoData;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;

public class ADColonyRewardVideo extends AdViewBase{


    public ADColonyRewardVideo(AdInfoData data, String str) {
        super(data, str);
        // The first value is the app key and the second is the placement id, which is queued for
        // ADColonyHelper.init.
        String[] values = spiltID(2, getAdId());
        mAppK = values[0];
        mPlacementId = values[1];
        ADColonyHelper.addInitPlacementID(mPlacementId);
    }

    private String mPlacementId;
    private String mAppK;

    AdColonyInterstitial mRewardVideo;
    AdColonyRewardListener mRewardListener = new ADColonyRewardVideoRewardListener(this);
    AdColonyInterstitialListener mListener = new ADColonyRewardVideoCallback(this);

    @Override
    public void showAd(Object[] param) {
        super.showAd(param);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no loaded video, the show ends as a failed reward rather than a load
                // failure.
                if(mRewardVideo != null){
                    mRewardVideo.show();
                }else{
                    adRewardFailed();
                }
            }
        });
    }

    @Override
    public void loadAd() {
        if (TextUtils.isEmpty(mPlacementId)||TextUtils.isEmpty(mAppK)){
            logMessage(AdColony.class.getSimpleName(), 0, "mPlacementId || mAppk  is null");
            adLoadFailed();
            return;
        }
        if(hasUsefulAd()){
            adLoaded();
            return;
        }
        if(!isLoading()){
            recordLoading();

            sendRequestEvent();
            ADColonyHelper.init(mInsActivity,mAppK);

            // The dispatcher set up by init finds this listener by placement id. If a listener is
            // already stored for the id, this one is not added.
            ADColonyHelper.setRewardListener(mPlacementId,mRewardListener);
            AdColony.requestInterstitial(mPlacementId,mListener);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mRewardVideo != null){
            mRewardVideo.destroy();
            mRewardVideo=null;
        }
        // This also clears the shared reward map and placement list. The map is filled again on
        // the next loadAd, but the list only by new constructors.
        ADColonyHelper.onDestroy();
    }
}
