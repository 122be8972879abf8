/*
 * Turns an AdColony reward for the owner's placement into adRewarded when the reward reports
 * success, and into adRewardFailed otherwise. ADColonyHelperRewardListener delivers it by zone id.
 */
package com.evreNix.view.adView;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;

class ADColonyRewardVideoRewardListener implements AdColonyRewardListener{
    final ADColonyRewardVideo owner;
    @Override
    public void onReward(AdColonyReward adColonyReward) {
        if (adColonyReward.success()){
            owner.adRewarded();
        }else{
            owner.adRewardFailed();
        }
    }

    ADColonyRewardVideoRewardListener(ADColonyRewardVideo owner){
        this.owner = owner;
    }
}
