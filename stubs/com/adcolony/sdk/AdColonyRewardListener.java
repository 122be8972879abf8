package com.adcolony.sdk;

/** Plain stand-in for the AdColony SDK (not served): only the members the project calls. */
public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
