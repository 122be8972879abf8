/*
 * Public static facade over AdManager's package-private ad methods. Most calls forward unchanged
 * to an AdManager method of the same name ending in an underscore. init has to run before the
 * other calls, because it sets up the policy and then hands AdManager the activity and the banner
 * layout. The lifecycle methods at the end pass the activity's onStart, onStop, onResume, onPause
 * and onDestroy on to AdManager.
 */
package com.evreNix;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.adListener.ConfigConstantListener;
import com.adListener.RewardedVideoListener;
import com.custom.policy.Policy;

import java.util.ArrayList;

/**
 * Public entry of the ad layer over AdManager's package-private methods. Banners go through the
 * timer-refreshed path (no stack).
 */
public class EvreNix {

    public static void init(Activity activity, RelativeLayout layout, boolean smallBannerEnable) {
        // Policy.init runs before AdManager.init_, and null is passed as AdManager's last init
        // argument.
        Policy.init(activity);
        AdManager.init_(activity, layout, smallBannerEnable, null);
    }

    public static void setRewardedAdListener(RewardedVideoListener listener) {
        AdManager.setRewardedAdListener_(listener);
    }

    public static void setConfigConstantListener(ConfigConstantListener listener) {
        AdManager.setConfigConstantListener_(listener);
    }

    public static String getConfigConstant() {
        return AdManager.getConfigConstant_();
    }

    /**
     * Call it before start, since start is what begins ad work in AdManager.
     */
    public static void useTestServer() {
        AdManager.useTestServer_();
    }

    public static void useAdaptiveBanner() {
        AdManager.useAdaptiveBanner_();
    }

    public static void start() {
        AdManager.start_();
    }

    public static int getBannerHeight() {
        return AdManager.getBannerHeight();
    }

    /**
     * The boolean comes straight from AdManager, which decides whether an ad was shown.
     */
    public static boolean showInterstitialAD() {
        return AdManager.showInterstitialAD_();
    }

    public static boolean showInterstitialAD(String type, int changeRate, int changeRateVideo) {
        return AdManager.showInterstitialAD_(type, changeRate, changeRateVideo);
    }

    public static boolean isAdReady(String adType) {
        return AdManager.isAdReady_(adType);
    }

    public static boolean isInterstitialReady() {
        return AdManager.isInterstitialReady_();
    }

    public static void showBottomADBannar(String pos) {
        // The public banner show and hide calls always pass false as AdManager's second argument.
        AdManager.showBottomADBanner_(pos, false);
    }

    public static void hiddenBottomADBannar() {
        AdManager.hiddenBottomADBanner_(false);
    }

    public static boolean isBannerReady() {
        return AdManager.isBannerReady_();
    }

    public static void showNativeADBannar(String pos) {
        AdManager.showNativeADBanner_(pos, false);
    }

    public static void hiddenNativeADBannar() {
        AdManager.hiddenNativeADBanner_(false);
    }

    public static boolean isNativeBannerReady() {
        return AdManager.isNativeBannerReady_();
    }

    public static boolean showRewardVideo() {
        return AdManager.showRewardVideo_();
    }

    public static boolean showRewardVideo(String type) {
        return AdManager.showRewardVideo_(type);
    }

    public static boolean isRewardVideoReady() {
        return AdManager.isRewardVideoReady_();
    }

    public static boolean isOpenAdReady() {
        return AdManager.isOpenAdReady_();
    }

    public static boolean showOpenAd() {
        return AdManager.showOpenAd_();
    }

    /**
     * Returns AdManager's list unchanged.
     */
    public static ArrayList<Integer> checkRewardReadyAds() {
        return AdManager.checkRewardReadyAds_();
    }

    public static void hiddenAllAds() {
        AdManager.hiddenAllAds_();
    }

    /**
     * Forwards to AdManager's setPersonalizedAds, which has no underscore.
     */
    public static void setPersonalizedAds(boolean personalized) {
        AdManager.setPersonalizedAds(personalized);
    }

    /**
     * Forwards the activity's onStart to AdManager.
     */
    public static void onStart() {
        AdManager.onStart_();
    }

    public static void onStop() {
        AdManager.onStop_();
    }

    public static void onResume() {
        AdManager.onResume_();
    }

    public static void onPause() {
        AdManager.onPause_();
    }

    public static void onDestroy() {
        AdManager.onDestroy_();
    }
}
