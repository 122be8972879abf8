/*
 * Picks the concrete ad view class for one config entry by switching on its channel string and
 * then on its ad type. Three channels ("admob", "facebook", "mopub") have a full per-type switch.
 * The rest use the banner, interstitial and reward flags computed up front, and many of them first
 * ask a helper's support() and give null when it fails. A null result means no view exists for
 * that channel and type pair.
 */
package com.evreNix.view.adView;

import com.evreNix.data.AdInfoData;

/**
 * Creates the ad view of one configured ad source from its channel name ("channel" in the config)
 * and ad type. Channels whose network is not in this build, or whose helper reports the network's
 * SDK missing, give null.
 */
public class AdViewFactory {

    public static AdViewBase getAdView(AdInfoData data) {
        // A switch on a null String throws NullPointerException, so the channel name must not be
        // null. The three nested switches on type need a non-null type as well.
        String channel = data.getName();
        String type = data.getAdType();
        boolean banner = "banner".equals(type);
        // Covers both full-screen interstitial types, so channels without a per-type switch serve
        // "interstitial" and "interstitialvideo" with one class.
        boolean interstitial = "interstitial".equals(type) || "interstitialvideo".equals(type);
        boolean reward = "rewardvideo".equals(type);
        switch (channel) {
            // The only channel that handles "open". "ingame" appears only here and under
            // "facebook"; "native" and "native_menu" appear only here, under "facebook" and under
            // "mopub".
            case "admob":
                switch (type) {
                    case "banner":
                        return new AdmobBanner(data, channel);
                    case "interstitial":
                        return new AdmobInterstitial(data, channel);
                    case "interstitialvideo":
                        return new AdmobVideo(data, channel);
                    case "rewardvideo":
                        return new AdmobRewardVideo(data, channel);
                    case "open":
                        return new AdmobOpenAd(data, channel);
                    case "native":
                        return new AdmobNativeBanner(data, channel);
                    case "native_menu":
                        return new AdmobNativeMenu(data, channel);
                    case "ingame":
                        return new AdmobInGame(data, channel);
                    default:
                        return null;
                }
            // Has no "open" case, so an open entry on this channel gives null.
            case "facebook":
                switch (type) {
                    case "banner":
                        return new FacebookBanner(data, channel);
                    case "interstitial":
                        return new FacebookInterstitial(data, channel);
                    case "interstitialvideo":
                        return new FacebookVideo(data, channel);
                    case "rewardvideo":
                        return new FacebookRewardVideo(data, channel);
                    case "native":
                        return new FacebookNativeBanner(data, channel);
                    case "native_menu":
                        return new FacebookNativeMenu(data, channel);
                    case "ingame":
                        return new FacebookInGame(data, channel);
                    default:
                        return null;
                }
            // Serves only interstitial types; for example, "fullfacebook" with "rewardvideo" gives
            // null.
            case "fullfacebook":
                return interstitial ? new FullFacebookInterstitial(data, channel) : null;
            case "mopub":
                switch (type) {
                    case "banner":
                        return new MopubBanner(data, channel);
                    case "interstitial":
                    // Both interstitial types fall through to one class, whereas "admob" and
                    // "facebook" use a separate video class for "interstitialvideo".
                    case "interstitialvideo":
                        return new MopubInterstitial(data, channel);
                    case "rewardvideo":
                        return new MopubRewardVideo(data, channel);
                    case "native":
                        return new MopubNativeBanner(data, channel);
                    case "native_menu":
                        return new MopubNativeMenu(data, channel);
                    default:
                        return null;
                }
            case "pubnative":
                // The support check comes before the type test, so when it fails every type on
                // this channel gives null.
                if (!PubNativeHelper.support()) return null;
                // Only banner and interstitial types are served; a reward entry here gives null.
                return banner ? new PubNativeBanner(data, channel) : interstitial ? new PubNativeInterstitial(data, channel) : null;
            case "fullpubnative":
                if (!PubNativeHelper.support()) return null;
                return interstitial ? new FullPubNativeInterstitial(data, channel) : null;
            // Like "fullfacebook", these four channels build without a support check and only for
            // interstitial types.
            case "diyadmob":
                return interstitial ? new DIYAdmobInterstitial(data, channel) : null;
            case "diyfacebook":
                return interstitial ? new DIYFacebookInterstitial(data, channel) : null;
            case "fulladmob":
                return interstitial ? new FullAdmobInterstitial(data, channel) : null;
            case "fullmopub":
                return interstitial ? new FullMopubInterstitial(data, channel) : null;
            case "applovinmax":
                if (!ApplovinMaxHelper.support()) return null;
                // The ternary tries banner, then interstitial, then reward; any other type, such
                // as "native", falls through to null.
                return banner ? new ApplovinMaxBanner(data, channel) : interstitial ? new ApplovinMaxInterstitial(data, channel)
                        : reward ? new ApplovinMaxRewardVideo(data, channel) : null;
            case "applovin":
                if (!ApplovinNewHelper.support()) return null;
                return banner ? new ApplovinZoneBanner(data, channel) : interstitial ? new ApplovinZoneInterstitial(data, channel)
                        : reward ? new ApplovinZoneRewardVideo(data, channel) : null;
            case "chartboost":
                if (!ChartBoostHelper.support()) return null;
                return banner ? new ChartBoostLocalBanner(data, channel) : interstitial ? new ChartBoostInterstitial(data, channel)
                        : reward ? new ChartBoostRewardVideo(data, channel) : null;
            // There is no banner branch, so a "banner" entry on this channel gives null.
            case "helium":
                if (!HeliumHelper.support()) return null;
                return interstitial ? new HeliumInterstitial(data, channel) : reward ? new HeliumRewardVideo(data, channel) : null;
            // Builds without a support check; "interstitial" and "interstitialvideo" both give
            // UnityVideo.
            case "unity":
                return banner ? new UnityBanner(data, channel) : interstitial ? new UnityVideo(data, channel)
                        : reward ? new UnityRewardVideo(data, channel) : null;
            case "ironsource":
                if (!IronSourceHelper.support()) return null;
                return interstitial ? new IronSourceInterstitial(data, channel) : reward ? new IronSourceRewardVideo(data, channel) : null;
            case "vungle":
                if (!VungleHelper.support()) return null;
                return banner ? new VungleLocalBanner(data, channel) : interstitial ? new VungleInterstitial(data, channel)
                        : reward ? new VungleRewardedVideo(data, channel) : null;
            case "tapjoy":
                if (!TapjoyHelper.support()) return null;
                return interstitial ? new TapjoyInterstitial(data, channel) : reward ? new TapjoyRewardVideo(data, channel) : null;
            case "inmobi":
                if (!InmobiHelper.support()) return null;
                return interstitial ? new InmobiInterstitial(data, channel) : reward ? new InmobiRewardVideo(data, channel) : null;
            case "fyber":
                if (!FyberNewHelper.support()) return null;
                return banner ? new FyberBanner(data, channel) : interstitial ? new FyberNewInterstitial(data, channel)
                        : reward ? new FyberNewRewardVideo(data, channel) : null;
            case "adcolony":
                if (!ADColonyHelper.support()) return null;
                return interstitial ? new ADColonyInterstitial(data, channel) : reward ? new ADColonyRewardVideo(data, channel) : null;
            // Also built without a support check; the TT classes serve "pangle" entries.
            case "pangle":
                return banner ? new TTBanner(data, channel) : interstitial ? new TTInterstitial(data, channel)
                        : reward ? new TTRewardVideo(data, channel) : null;
            case "display":
                if (!DisplayHelper.support()) return null;
                // One class serves both interstitial and reward entries; "rewardvideo" and
                // "interstitialvideo" each give a DisplayAds.
                return interstitial || reward ? new DisplayAds(data, channel) : null;
            // An unknown channel name gives null rather than an error.
            default:
                return null;
        }
    }
}
