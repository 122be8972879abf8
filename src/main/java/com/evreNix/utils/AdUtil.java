/*
 * Holds the ad layer's settings in static fields that other classes read directly, and turns ad
 * actions into analytics events. parseConfigConst overwrites those fields from a JSON string,
 * keeping the current value for every absent key, so a later call changes only the keys it names.
 * The show, click, reward, pre-show and bid helpers all go through sendEvent.
 * trySendPredictionEvent sends once and then sets a preferences flag, so later calls return early.
 * The two calculate methods hide an ad container or place it according to a position string.
 */
package com.evreNix.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.plugin.analytics.AnalyticsControl;

import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

import org.json.JSONObject;

/**
 * Settings of the ad layer (defaults until the server's config constant arrives, see
 * parseConfigConst) and the ad events sent to analytics.
 * Units: CD/Time fields without a suffix count timer ticks (one a second) unless noted.
 */
public class AdUtil {
    public static boolean debug;
    public static boolean isAdaptiveBanner;
    public static boolean mJudgeGDPR;
    /**
     * Private behind setSmallBannerEnable and isSmallBannerEnable; parseConfigConst does not touch
     * it.
     */
    private static boolean mSmallBannerEnable;

    public static int mGDPRAge = 16;
    public static int mChangeAdTime = 3600;
    public static int mBannerTimeCD = 30;
    public static int mInterstitialCD = 0;
    /** seconds */
    public static int mInterstitialTimeCD = 0;
    public static int mInterstitialPerVideo = 0;
    /** seconds */
    public static int mNativeMenuTimeCD = 0;
    public static int mLoadMoreIntAd = 1;
    public static int mLoadMoreRewAd = 1;
    public static int mBannerRefreshTime = 30;
    public static int mNativeShowCount = 3;
    /** milliseconds */
    public static int mDelayToChangeText = 5000;
    /** seconds before the close button of a full-screen native ad shows */
    public static int mNativeAdsCloseTime = 2;
    public static int mNativeClickAreaNew;
    public static int mNativeClickAreaOld;
    public static int mMenuClickAreaNew;
    public static int mMenuClickAreaOld;
    public static int mNativeMenuTemplateId;
    public static int mTryCacheTimes = 3;
    /** seconds */
    public static int mDelayToNextCache = 5;

    /** milliseconds */
    public static long mAdLoadTimeCD = 10000;
    /** seconds */
    public static long mUpdateTime = 86400;
    /** milliseconds */
    public static long mDiscardBanner = 3600000;
    public static long mDiscardInterstitial = 3600000;
    public static long mDiscardNative = 3600000;
    public static long mDiscardMenu = 3600000;
    public static long mDiscardRewardVideo = 3600000;
    public static long mDiscardVideo = 3600000;
    public static long mAdLoadWaitingTime = 30;
    public static long mVideoLoadWaitingTime = 60;

    /**
     * Sent as sdk_group_a by trySendPredictionEvent; unlike mUserGroupConfig, it is not read from
     * the config.
     */
    public static String mUserGroup = "";
    public static String mUserGroupConfig = "";
    public static String mGDPRUrl = "";
    public static String mNewGDPRUrl = "";
    public static String mTermsUrl = "";
    public static String mShopUrl = "";
    public static String mPopVersionViewConfig = "";
    /**
     * Null until setDebug stores a device id here; parseConfigConst never sets it.
     */
    public static String mAdmobTestDevice;

    public static void setSmallBannerEnable(boolean enable) {
        mSmallBannerEnable = enable;
    }

    public static boolean isSmallBannerEnable() {
        return mSmallBannerEnable;
    }

    /**
     * Turns debug on and stores deviceId; nothing in this class turns debug off again.
     */
    public static void setDebug(String tag, String deviceId) {
        debug = true;
        mAdmobTestDevice = deviceId;
    }

    /**
     * Reads the config constant object; each key is the field's name without its "m".
     */
    public static void parseConfigConst(String json) {
        // Null or empty input leaves every field as it is.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // A malformed string throws here, before any field is assigned, so the catch below
            // leaves all settings unchanged.
            JSONObject o = new JSONObject(json);
            // Each opt call falls back to the field's current value, so a key that is absent or
            // has an unusable type keeps either the default or the value from an earlier call.
            // org.json coerces numeric strings, so "bannerTimeCD":"45" still gives 45.
            mJudgeGDPR = o.optBoolean("judgeGDPR", mJudgeGDPR);
            mGDPRAge = o.optInt("GDPRAge", mGDPRAge);
            mChangeAdTime = o.optInt("changeAdTime", mChangeAdTime);
            mBannerTimeCD = o.optInt("bannerTimeCD", mBannerTimeCD);
            mInterstitialCD = o.optInt("interstitialCD", mInterstitialCD);
            mInterstitialTimeCD = o.optInt("interstitialTimeCD", mInterstitialTimeCD);
            mInterstitialPerVideo = o.optInt("interstitialPerVideo", mInterstitialPerVideo);
            mNativeMenuTimeCD = o.optInt("nativeMenuTimeCD", mNativeMenuTimeCD);
            mLoadMoreIntAd = o.optInt("loadMoreIntAd", mLoadMoreIntAd);
            mLoadMoreRewAd = o.optInt("loadMoreRewAd", mLoadMoreRewAd);
            mBannerRefreshTime = o.optInt("bannerRefreshTime", mBannerRefreshTime);
            mNativeShowCount = o.optInt("nativeShowCount", mNativeShowCount);
            mDelayToChangeText = o.optInt("delayToChangeText", mDelayToChangeText);
            mNativeAdsCloseTime = o.optInt("nativeAdsCloseTime", mNativeAdsCloseTime);
            mNativeClickAreaNew = o.optInt("nativeClickAreaNew", mNativeClickAreaNew);
            mNativeClickAreaOld = o.optInt("nativeClickAreaOld", mNativeClickAreaOld);
            mMenuClickAreaNew = o.optInt("menuClickAreaNew", mMenuClickAreaNew);
            mMenuClickAreaOld = o.optInt("menuClickAreaOld", mMenuClickAreaOld);
            mNativeMenuTemplateId = o.optInt("nativeMenuTemplateId", mNativeMenuTemplateId);
            mTryCacheTimes = o.optInt("tryCacheTimes", mTryCacheTimes);
            mDelayToNextCache = o.optInt("delayToNextCache", mDelayToNextCache);
            // The long fields use optLong, so a config value beyond int range is still read whole.
            mAdLoadTimeCD = o.optLong("adLoadTimeCD", mAdLoadTimeCD);
            mUpdateTime = o.optLong("updateTime", mUpdateTime);
            mDiscardBanner = o.optLong("discardBanner", mDiscardBanner);
            mDiscardInterstitial = o.optLong("discardInterstitial", mDiscardInterstitial);
            mDiscardNative = o.optLong("discardNative", mDiscardNative);
            mDiscardMenu = o.optLong("discardMenu", mDiscardMenu);
            mDiscardRewardVideo = o.optLong("discardRewardVideo", mDiscardRewardVideo);
            mDiscardVideo = o.optLong("discardVideo", mDiscardVideo);
            mAdLoadWaitingTime = o.optLong("adLoadWaitingTime", mAdLoadWaitingTime);
            mVideoLoadWaitingTime = o.optLong("videoLoadWaitingTime", mVideoLoadWaitingTime);
            mUserGroupConfig = o.optString("userGroupConfig", mUserGroupConfig);
            mGDPRUrl = o.optString("GDPRUrl", mGDPRUrl);
            mNewGDPRUrl = o.optString("newGDPRUrl", mNewGDPRUrl);
            mTermsUrl = o.optString("termsUrl", mTermsUrl);
            mShopUrl = o.optString("shopUrl", mShopUrl);
            mPopVersionViewConfig = o.optString("popVersionViewConfig", mPopVersionViewConfig);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the user's group and play time once per install, so analytics can predict the user's value.
     */
    public static void trySendPredictionEvent(Activity activity) {
        if (activity == null) {
            return;
        }
        // The sent flag lives in preferences file "w" under "prediction", apart from AdStorage's
        // file.
        SharedPreferencesUtils spu = new SharedPreferencesUtils(activity, "w");
        if (spu.get("prediction", false)) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("sdk_group_a", mUserGroup);
        b.putString("sdk_group_c", mUserGroupConfig);
        // Reads the current static value, so AdStorage.readStorage must run first, or the default
        // 0 is sent.
        b.putInt("sdk_play_time", AdStorage.userPlayingTime);
        AnalyticsControl.sendThinkingDataEvent("prediction", b);
        AnalyticsControl.sendFirebaseEvent("prediction", b);
        // The flag is set only after both sends, so if either send throws, the flag stays unset
        // and the next call tries again.
        spu.put("prediction", true).apply();
    }

    public static void sendAdEvent(Context context, String name) {
        // Sent with a null bundle, so only the event name is reported, and to a different pair of
        // analytics targets than sendEvent uses.
        AnalyticsControl.sendFirebaseEvent(name, null);
        AnalyticsControl.sendFacebookEvent(name, null);
    }

    public static void sendShowAdEvent(Activity activity, String type, String channel, String adId, String scene, double price) {
        sendEvent("tf_show", type, channel, adId, scene, price);
    }

    public static void sendClickAdEvent(Activity activity, String type, String channel, String adId, String scene, double price) {
        sendEvent("tf_click", type, channel, adId, scene, price);
    }

    public static void sendRewardAdEvent(Activity activity, String type, String channel, String adId, String scene, double price) {
        sendEvent("tf_reward", type, channel, adId, scene, price);
    }

    public static void sendPreShowEvent(String type, String channel, String adId, String scene, double price) {
        sendEvent("tf_preShow", type, channel, adId, scene, price);
    }

    public static void sendBidAdEvent(Activity activity, String type, String channel, String adId, double price) {
        // Bids carry no scene, so the fixed "unknown" fills sdk_ad_scene.
        sendEvent("tf_bid", type, channel, adId, "unknown", price);
    }

    /**
     * One bundle is built per event and goes to both analytics targets. The type is stored under
     * both "type" and "sdk_ad_type".
     */
    private static void sendEvent(String name, String type, String channel, String adId, String scene, double price) {
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putString("sdk_ad_type", type);
        b.putString("sdk_ad_channel", channel);
        b.putString("sdk_ad_id", adId);
        b.putString("sdk_ad_scene", scene);
        b.putDouble("sdk_ad_price", price);
        AnalyticsControl.sendThinkingDataEvent(name, b);
        AnalyticsControl.sendFirebaseEvent(name, b);
    }

    /**
     * Places a banner view at the bottom centre (top when pos is "top"); pos "none" (shown only to load)
     * keeps it hidden.
     */
    public static void calculateBottomAdHidden(Activity activity, View view, String pos) {
        if (view == null) {
            return;
        }
        // Checked before the layout params, so "none" hides the view whatever its parent is.
        if ("none".equals(pos)) {
            view.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Rules apply only with RelativeLayout params; with any other params the view is just made
        // visible where it already is.
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Any pos other than "top", including null, aligns to the bottom. For example,
            // "bottom" and "center" both give ALIGN_PARENT_BOTTOM.
            rlp.addRule("top".equals(pos) ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(rlp);
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a native menu ad at y (pixels from the top); gravity "none" keeps it hidden.
     */
    public static void calculateNativeMenuADHidden(RelativeLayout layout, int y, String gravity) {
        if (layout == null) {
            return;
        }
        // A null gravity is not "none", so it shows the layout.
        if ("none".equals(gravity)) {
            layout.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Only margin-capable params take y as topMargin; for example, y 120 gives a 120 px top
        // margin. With other params the layout is shown without moving.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = y;
            layout.setLayoutParams(lp);
        }
        layout.setVisibility(View.VISIBLE);
    }
}
