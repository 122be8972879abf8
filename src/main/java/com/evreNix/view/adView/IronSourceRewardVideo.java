package com.evreNix.view.adView;

import com.evreNix.data.AdInfoData;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

public class IronSourceRewardVideo extends AdViewBase{
    String mPlacementId;
    private String mAppK;

    /**
     * Same id layout as the interstitial: the app key first, then the placement id.
     */
    IronSourceRewardVideo(AdInfoData adInfoData, String adId) {
        super(adInfoData, adId);
        String[] split = spiltID(2,getAdId());
        mAppK = split[0];
        mPlacementId = split[1];
    }

    @Override
    public String isReady() {
        if(mPlacementId!=null&&IronSource.isISDemandOnlyRewardedVideoAvailable(mPlacementId)){
            return "true";
        }
        return "false";
    }

    @Override
    public void loadAd() {
        // Only null is rejected here, so an empty part still goes through to the SDK.
        if (mAppK == null || mPlacementId == null) {
            adLoadFailed();
            return;
        }
        // The loading check comes before the useful-ad check, so a load in progress is not
        // answered with adLoaded.
        if (isLoading()){
            return;
        }
        if(hasUsefulAd()){
            adLoaded();
            return;
        }
        // Init and listener registration must come before the load request so its callbacks reach
        // mListener.
        IronSourceHelper.initSDK(mInsActivity,mAppK);
        IronSourceHelper.addRewardVideoListener(mPlacementId,mListener);

        recordLoading();
        sendRequestEvent();
        IronSource.loadISDemandOnlyRewardedVideo(mPlacementId);
    }

    @Override
    public void showAd(Object[] param) {
        super.showAd(param);
        runOnUiThread(new Runnable() {
            public void run() {
                if(mPlacementId!=null&&IronSource.isISDemandOnlyRewardedVideoAvailable(mPlacementId)){
                    IronSource.showISDemandOnlyRewardedVideo(mPlacementId);
                }else{
                    // With no video available, the reward is reported as failed at once instead of
                    // waiting for an SDK callback.
                    adRewardFailed();
                }
            }
        });

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        IronSourceHelper.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(mInsActivity!=null)
            IronSourceHelper.onResume(mInsActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mInsActivity!=null)
            IronSourceHelper.onPause(mInsActivity);
    }

    private ISDemandOnlyRewardedVideoListener mListener = new ISDemandOnlyRewardedVideoListener() {
        /**
         * Invoked when the RewardedVideo ad view has opened.
         * @param instanceId - the instance Id of the ad unit that
         * 							   will be shown
         */
        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            adShowed();
        }

        /**
         * Invoked when the RewardedVideo ad view has closed.
         * @param instanceId - the instance Id of the ad unit that
         * 							   was shown
         */
        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            adClosed();
        }

        @Override
        public void onRewardedVideoAdLoadSuccess(String s) {
            // The load succeeded, so the base class is marked as holding a usable ad.
            adLoaded(true);
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId,IronSourceError error) {
            // The error is logged before the failure is passed on, the reverse of the
            // interstitial's order.
            logMessage(IronSource.class.getSimpleName(),error.getErrorCode(),error.getErrorMessage());
            adLoadFailed();
        }

        /**
         * Invoked when the video ad was clicked.
         * @param instanceId - the instance Id of the ad unit that was clicked.
         */
        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            adClicked();
        }

        /**
         * Invoked when the user completed the video and should be rewarded.
         * @param instanceId - the instance Id of the ad unit that the
         * 							   reward will be granted for.
         */

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            adRewarded();
        }

        /**
         * Invoked when RewardedVideo failed to show
         * @param instanceId - the instance Id of the ad unit that was shown
         * @param error 	   - contains the reason behind the show failure
         */
        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
            logMessage(IronSource.class.getSimpleName(),error.getErrorCode(),error.getErrorMessage());
            // A show failure counts as a failed reward, so the caller gets a result either way.
            adRewardFailed();
        }
    };
}
