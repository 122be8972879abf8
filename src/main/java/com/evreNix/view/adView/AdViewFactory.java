package com.evreNix.view.adView;

import com.evreNix.data.AdInfoData;

/**
 * Creates the ad view of one configured ad source from its channel name ("channel" in the config)
 * and ad type. Channels whose network is not in this build give null.
 */
public class AdViewFactory {

    public static AdViewBase getAdView(AdInfoData data) {
        String channel = data.getName();
        switch (data.getAdType()) {
            case "interstitial":
            case "interstitialvideo":
                switch (channel) {
                    case "diyadmob":
                        return new DIYAdmobInterstitial(data, channel);
                    case "diyfacebook":
                        return new DIYFacebookInterstitial(data, channel);
                    case "fulladmob":
                        return new FullAdmobInterstitial(data, channel);
                    case "fullmopub":
                        return new FullMopubInterstitial(data, channel);
                    default:
                        return null;
                }
            default:
                return null;
        }
    }
}
