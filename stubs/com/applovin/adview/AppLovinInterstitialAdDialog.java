package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import standin.ads.StandInAds;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdVideoPlaybackListener videoListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * The click listener is stored but never called in this stub; AppLovin calls it when the user
     * taps the ad.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        videoListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        StandInAds.post(() -> {
            if (displayListener != null) displayListener.adDisplayed(ad);
            if (videoListener != null) {
                videoListener.videoPlaybackBegan(ad);
                videoListener.videoPlaybackEnded(ad, 100, true);
            }
            if (displayListener != null) displayListener.adHidden(ad);
        });
    }
}
