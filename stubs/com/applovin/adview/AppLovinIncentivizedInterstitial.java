package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import standin.ads.StandInAds;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd preloaded;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        StandInAds.post(() -> {
            if (StandInAds.fills(zoneId)) {
                preloaded = new AppLovinAd() { };
                if (listener != null) listener.adReceived(preloaded);
            } else if (listener != null) {
                listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return preloaded != null;
    }

    /**
     * The click listener and context go unused here; the reward is fixed at an amount of 1 "coins"
     * and playback is reported as fully watched for any zone, while AppLovin plays the video and
     * gives the zone's set reward.
     */
    public void show(Context context, final AppLovinAdRewardListener rewardListener, final AppLovinAdVideoPlaybackListener videoListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = preloaded;
        preloaded = null;
        if (ad == null) return;
        StandInAds.post(() -> {
            if (displayListener != null) displayListener.adDisplayed(ad);
            if (videoListener != null) videoListener.videoPlaybackBegan(ad);
            if (rewardListener != null) {
                Map<String, String> response = new HashMap<>();
                response.put("currency", "coins");
                response.put("amount", "1");
                rewardListener.userRewardVerified(ad, response);
            }
            if (videoListener != null) videoListener.videoPlaybackEnded(ad, 100, true);
            if (displayListener != null) displayListener.adHidden(ad);
        });
    }
}
