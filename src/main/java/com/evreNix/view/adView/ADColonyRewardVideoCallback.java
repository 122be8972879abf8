/*
 * Passes AdColony events for the rewarded video to its ADColonyRewardVideo owner and keeps the
 * filled ad in mRewardVideo for showAd. Reward results arrive separately through
 * ADColonyRewardVideoRewardListener.
 */
package com.evreNix.view.adView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

class ADColonyRewardVideoCallback extends AdColonyInterstitialListener{
    final ADColonyRewardVideo owner;


    ADColonyRewardVideoCallback(ADColonyRewardVideo owner){
        this.owner = owner;
    }
    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        // A new fill destroys the previous ad before the new one is stored.
        if(owner.mRewardVideo!=null){
            owner.mRewardVideo.destroy();
            owner.mRewardVideo = null;
        }
        owner.mRewardVideo = ad;
        owner.adLoaded(true);
    }
    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        owner.logMessage(AdColony.class.getSimpleName(), 0, "onRequestNotFilled");
        owner.adLoadFailed();
    }
    @Override
    public void onOpened(AdColonyInterstitial ad) {
        owner.adShowed();
    }
    @Override
    public void onClosed(AdColonyInterstitial ad) {
        owner.adClosed();
    }
    @Override
    public void onExpiring(AdColonyInterstitial ad) {
        owner.logMessage(AdColony.class.getSimpleName(), 0,"onExpiring");
        owner.adLoadFailed();
    }
    @Override
    public void onClicked(AdColonyInterstitial ad) {
        owner.adClicked();
    }
    /**
     * Purchase and leave-application events are not used.
     */
    @Override
    public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {}
    @Override
    public void onLeftApplication(AdColonyInterstitial ad) {}
}
