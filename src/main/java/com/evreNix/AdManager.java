package com.evreNix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evreNix.data.AdInfoData;
import com.evreNix.data.AdTemplateInfo;
import com.evreNix.listener.OnCallbackListener;
import com.evreNix.model.AdDataModel;
import com.evreNix.model.AdViewModel;
import com.evreNix.utils.AdStorage;
import com.evreNix.utils.AdTypes;
import com.evreNix.utils.AdUtil;
import com.evreNix.utils.RewardVideoEnum;
import com.evreNix.view.adView.AdViewBase;
import com.adListener.BannerAdListener;
import com.adListener.ConfigConstantListener;
import com.adListener.RewardedVideoListener;
import com.custom.policy.Policy;
import com.google.android.gms.ads.AdSize;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.NetWorkHelper;
import com.calbetor.lib.base.NetWorkListener;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import com.calbetor.lib.base.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdManager {
    static AdDataModel mDataModel;
    static AdViewModel mViewModel;

    static boolean mRequesting;

    private static boolean mInited;
    private static boolean mStarted;

    private static OnCallbackListener mOnCallbackListener;

    private static boolean mUseTestServer;

    private static boolean mBannerShowing;
    private static int mBannerSpendTime;
    private static String mBannerPos;
    private static AdViewBase mBannerView;

    private static boolean mNativeBannerShowing;
    private static int mNativeBannerSpendTime;
    private static String mNativeBannerPos;
    private static AdViewBase mNativeBannerView;

    private static BannerAdListener mBannerListener;
    private static RewardedVideoListener mRewardVideoListener;
    private static RelativeLayout mLayout;
    private static ConfigConstantListener mConstantListener;

    static Activity mActivity;

    static void init_(Activity activity, RelativeLayout layout, boolean smallBannerEnable, BannerAdListener listener) {
        if (mInited || activity == null) {
            return;
        }
        mInited = true;
        mActivity = activity;
        mLayout = new RelativeLayout(mActivity);
        activity.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDataModel = new AdDataModel(mActivity);
        mViewModel = new AdViewModel();

        AdStorage.readStorage(activity);
        TimerManager.init();
        mBannerListener = listener;

        AdUtil.setSmallBannerEnable(smallBannerEnable);

        mDataModel.loadConfig(true);
        createAdView(true);
    }

    static void setTestDevice_(String tag, String deviceId) {
        AdUtil.setDebug(tag, deviceId);
    }

    static String getConfigConstant_() {
        if (mDataModel != null) {
            return mDataModel.getConfigConstant();
        }

        return "";
    }

    static void setConfigConstantListener_(ConfigConstantListener listener) {
        mConstantListener = listener;
    }

    static void setDebugConfigConstantListener_(OnCallbackListener listener) {
        mOnCallbackListener = listener;
    }
    static void setRewardedAdListener_(RewardedVideoListener listener) {
        mRewardVideoListener = listener;
    }

    static void start_() {
        if (!mInited || mStarted) {
            return;
        }
        mStarted = true;
        applyHttpRequest();

        TimerManager.registerTimer(new TimerAbstract() {
            @Override
            public void onUpdateTimer() {
                AdManager.onUpdateTimer();
                if (AdStorage.userPlayingTime < Integer.MAX_VALUE) {
                    ++AdStorage.userPlayingTime;
                    if (!AdStorage.pastUser && AdStorage.userPlayingTime >= AdUtil.mChangeAdTime) {
                        AdStorage.pastUser = true;
                    }
                }
            }
        });
    }

    private static void applyHttpRequest() {
        if (mRequesting) {
            return;
        }
        mRequesting = true;
        String url = Tools.getConfigUrl(mActivity, "url_ad");
        if (mUseTestServer) {
            url = Tools.getConfigUrl(mActivity, "url_ad_debug");
        }
        url = NetWorkHelper.log1(url);
        NetWorkHelper.makeHttpPostRequest(mActivity, url, null, new NetWorkListener() {
            @Override
            public void onRequestSuccess(String response) {
                mRequesting = false;
                try {
                    JSONObject baseObj = new JSONObject(response);
                    JSONObject adObj = baseObj.getJSONObject(NetWorkHelper.log1(""));
                    JSONObject configObj = baseObj.getJSONObject(NetWorkHelper.log1(""));
                    String templateJson = baseObj.getString(NetWorkHelper.log1(""));

                    if (mDataModel != null) {
                        mDataModel.parseData(adObj, false);
                        mDataModel.parseConfigConstant(configObj);
                        mDataModel.parseNativeAdTemplateData(templateJson);
                        mDataModel.parseConfig(baseObj);
                        mDataModel.saveData(response);
                    }
                    createAdView();
                } catch (Exception e) {
                    if (mDataModel != null) {
                        mDataModel.loadConfig();
                        createAdView();
                    }
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String error) {
                if (mDataModel != null) {
                    mDataModel.loadConfig();
                    createAdView();
                }
            }
        });
    }

    static void useTestServer_() {
        mUseTestServer = true;
    }

    static void onStart_() {
        if (mViewModel != null) {
            mViewModel.onStart();
        }
    }

    static void onStop_() {
        if (mViewModel != null) {
            mViewModel.onStop();
        }
    }

    static void onResume_() {
        if (mViewModel != null) {
            mViewModel.onResume();
        }
        if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
            mLayout.setVisibility(View.VISIBLE);
        }
        TimerManager.resume();
    }

    static void onPause_() {
        if (mViewModel != null) {
            mViewModel.onPause();
        }
        AdStorage.writeStorage(mActivity);

        TimerManager.pause();
    }

    static void onDestroy_() {
        if (mViewModel != null) {
            mViewModel.onDestroy();
        }

        TimerManager.destory();
        mDataModel = null;
        mViewModel = null;
        mBannerView = null;
        mNativeBannerView = null;
        mActivity = null;
        mLayout = null;

        AdLoaderManager.getInstance().clear();

        mInited = false;
        mStarted = false;
    }

    public static AdTemplateInfo getRandomTemplateInfo() {
        if (mDataModel == null) {
            return new AdTemplateInfo();
        }

        return mDataModel.getRandomTemplateInfo();
    }

    private static synchronized void createAdView(boolean onlyLoader) {
        if (mDataModel == null || mViewModel == null) {
            return;
        }

        if (onlyLoader) {
            activeAds(true);
            return;
        }

        AdUtil.parseConfigConst(mDataModel.getConfigConstant());
        Policy.showPolicyDialog(mActivity, new OnCallbackListener() {
            @Override
            public void onCallback() {
                activeAds(false);
            }
        });
    }

    static synchronized void createAdView() {
        createAdView(false);
    }

    static void activeAds(boolean onlyLoader) {
        if (mDataModel == null || mViewModel == null) {
            return;
        }

        if (!onlyLoader) {
            if (mConstantListener != null) {
                mConstantListener.onConfigConstantReceived();
            }

            // call prediction after some time
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    AdUtil.trySendPredictionEvent(mActivity);
                }
            }, 5000);
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AdUtil.debug) {
                        Toast.makeText(mActivity, "Test Pattern", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        HashMap<String, List<AdInfoData>> adInfoMap = new HashMap<>(mDataModel.getAdInfoMaps());

        if (mViewModel == null) {
            return;
        }

        mViewModel.createAdView(adInfoMap, mActivity, mLayout, onlyLoader);
        if (mOnCallbackListener != null) {
            mOnCallbackListener.onCallback();
        }

        Set<String> keys = adInfoMap.keySet();
        for (String key : keys) {
            List<AdInfoData> names = adInfoMap.get(key);
            if (names == null || names.size() == 0) {
                continue;
            }
            loadAd_(key);
        }

        mDataModel.clear();

        if (onlyLoader) {
            return;
        }

        SharedPreferencesUtils sharedUtil = new SharedPreferencesUtils(mActivity, "w");
        boolean needLog = sharedUtil.get("needLog", true);
        sharedUtil.put("groupA", AdUtil.mUserGroup);
        sharedUtil.put("groupC", AdUtil.mUserGroupConfig);
        sharedUtil.put("needLog", false);
        sharedUtil.apply();

        Bundle b = new Bundle();
        b.putString("GDPR_Consent", String.valueOf(Policy.personalAds()));
        AnalyticsControl.sendFirebaseEvent("tf_active", b);
        AnalyticsControl.sendThinkingDataEvent("active", b);
        b.putString("userGroup", AdUtil.mUserGroup);
        AnalyticsControl.sendFacebookEvent("active", b);

        JSONObject props = new JSONObject();
        try {
            props.put("sdk_group_a", AdUtil.mUserGroup);
            props.put("sdk_group_c", AdUtil.mUserGroupConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AnalyticsControl.setUserProperties(mActivity, props);

        if (needLog) {
            Bundle b1 = new Bundle();
            b1.putString("GDPR_Consent", String.valueOf(Policy.personalAds()));

            AnalyticsControl.sendThinkingDataEvent("activeOnce", b1);
            AnalyticsControl.sendFirebaseEvent("tf_activeOnce", null);
        }
    }

    public static ArrayList<Integer> checkRewardReadyAds_() {
        ArrayList<Integer> ret = new ArrayList<>();
        if (mViewModel == null) {
            return ret;
        }

        List<AdViewBase> adViewList = mViewModel.getAdViewMap("rewardvideo");
        if (adViewList.size() > 1) {
            Collections.sort(adViewList, new Comparator<AdViewBase>() {
                @Override
                public int compare(AdViewBase o1, AdViewBase o2) {
                    return o1.getDynamicPrice() > o2.getDynamicPrice() ? -1 : 1;
                }
            });
        }
        for (int i=0; i<adViewList.size(); i++) {
            AdViewBase adViewBase = adViewList.get(i);
            if ("true".equals(adViewBase.isReady())) {
                ret.add(1);
            } else {
                ret.add(0);
            }
        }

        return ret;
    }

    public static void loadAd_(final String adType) {
        if (mViewModel == null || mActivity == null || !AdTypes.shouldUseLoader(AdTypes.getAdType(adType))) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<AdViewBase> adViewList =  mViewModel.getAdViewMap(adType);
                AdLoaderManager.getInstance().startLoader(adType, adViewList);
            }
        });
    }

    public static void loadRewardVideo_() {
        loadAd_("rewardvideo");
    }

    static boolean isInterstitialReady_() {
        return isAdReady_("interstitial");
    }

    static boolean isBannerReady_() {
        return isAdReady_("banner");
    }

    static boolean isNativeBannerReady_() {
        return isAdReady_("native");
    }

    static boolean isNativeMenuReady_() {
        return isAdReady_("native_menu");
    }

    static boolean isRewardVideoReady_() {
        return isAdReady_("rewardvideo");
    }

    static boolean isOpenAdReady_() {
        return isAdReady_("open");
    }

    static boolean isAdReady_(String adType) {
        boolean res = false;

        if (mViewModel != null) {
            res = mViewModel.isAdReady(adType);
        }
        if (!res) {
            loadAd_(adType);
        }

        return res;
    }

    static boolean isInGameReady_() {
        return isAdReady_("ingame");
    }

    static void hiddenAllAds_() {
        if (mViewModel != null) {
            mViewModel.hiddenAllAds();
        }
    }

    static boolean showInterstitialAD_() {
        return showInterstitialAD_("interstitial", -1, -1);
    }

    static boolean showInterstitialAD_(String type, int changeRate, int changeRateVideo) {
        return showInterstitialADWithAdScene_(type, changeRate, changeRateVideo, "unknown");
    }

    static boolean showInterstitialADWithAdScene_(String adScene) {
        return showInterstitialADWithAdScene_("interstitial", -1, -1, adScene);
    }

    static boolean showInterstitialADWithAdScene_(String type, int changeRate, int changeRateVideo, String adScene) {
        Bundle b = new Bundle();
        b.putString("type", "a1");
        b.putString("sdk_ad_scene", adScene);
        b.putString("sdk_ad_type", "a1");
        AnalyticsControl.sendThinkingDataEvent("tf_needShow", b);
        String adType = AdTypes.getAdType(type);
        if (mDataModel == null || mViewModel == null || !"interstitial".equals(adType)) {
            return false;
        }

        AdViewBase adInfo = getRandomAdInfo_(type);
        if (adInfo != null && mDataModel.canShowInterstitial(type, changeRate, changeRateVideo)) {
            AdViewBase rewardAdInfo = getRandomAdInfo_("interstitialvideo");
            if (rewardAdInfo != null && mDataModel.canShowVideo()) {
                adInfo = rewardAdInfo;
                mDataModel.resetInterstitialDisplayNum();
            } else {
                loadAd_("interstitialvideo");
            }

            adInfo.setScene(adScene);
            adInfo.adPreShowed();
            adInfo.showAd(null);
            return true;
        }

        return false;
    }

    static void showInGameAD_(String adScene) {
        if (mViewModel != null) {
            AdViewBase adView = getRandomAdInfo_("ingame");
            mViewModel.showAdWithStack("ingame", adView, new Object[]{adScene});
        }
    }

    static void hiddenInGameAD_() {
        if (mViewModel != null) {
            mViewModel.hideAdWithStack("ingame");
        }
    }

    public static AdViewModel getViewModel() {
        return mViewModel;
    }

    static void showBottomADBanner_(String pos, boolean useStack) {
        if (useStack && mViewModel != null) {
            AdViewBase adView = getRandomAdInfo_("banner");
            mViewModel.showAdWithStack("banner", adView, new Object[]{pos});
            return;
        }

        mBannerPos = pos;
        mBannerShowing = true;

        randomBannerAdInfo();
    }

    static void hiddenBottomADBanner_(boolean useStack) {
        if (useStack && mViewModel != null) {
            mViewModel.hideAdWithStack("banner");
            return;
        }

        mBannerShowing = false;
        if (mBannerView != null) {
            mBannerView.hideAd();
            mBannerView = null;
        }
    }

    static void showNativeADBanner_(String pos, boolean useStack) {
        if (useStack && mViewModel != null) {
            AdViewBase adView = getRandomAdInfo_("native");
            mViewModel.showAdWithStack("native", adView, new Object[]{pos});
            return;
        }

        mNativeBannerPos = pos;
        mNativeBannerShowing = true;

        randomNativeAdInfo();
    }

    static void hiddenNativeADBanner_(boolean useStack) {
        if (useStack && mViewModel != null) {
            mViewModel.hideAdWithStack("native");
            return;
        }

        mNativeBannerShowing = false;
        if (mNativeBannerView != null) {
            mNativeBannerView.hideAd();
            mNativeBannerView = null;
        }
    }

    static void showNativeMenuAd_(Object[] showParams) {
        String adType = AdTypes.getAdType("native_menu");
        if (mDataModel == null || mViewModel == null || !"native_menu".equals(adType)) {
            return;
        }

        AdViewBase nativeAdInfo = getRandomAdInfo_("native_menu");
        if (nativeAdInfo != null && mDataModel.canShowNativeMenu()) {
            mViewModel.showAdWithStack(adType, nativeAdInfo, showParams);
        }
    }

    static void hiddenNativeMenuAd_() {
        if (mViewModel != null) {
            mViewModel.hideAdWithStack("native_menu");
        }
    }

    static boolean showRewardVideo_() {
        return showRewardVideo_("rewardvideo");
    }

    static boolean showRewardVideo_(String type) {
        return showRewardVideoWithAdScene_(type, "unknown");
    }

    static boolean showRewardVideoWithAdScene_(String adScene) {
        return showRewardVideoWithAdScene_("rewardvideo", adScene);
    }

    static boolean showRewardVideoWithAdScene_(String type, String adScene) {
        Bundle b = new Bundle();
        b.putString("type", "a5");
        b.putString("sdk_ad_scene", adScene);
        b.putString("sdk_ad_type", "a5");
        AnalyticsControl.sendThinkingDataEvent("tf_needShow", b);
        if (!"rewardvideo".equals(AdTypes.getAdType(type))) {
            rewardVideoNotice(RewardVideoEnum.FAILED);
            return false;
        }

        AdViewBase adInfo = getRandomAdInfo_(type);
        if (adInfo != null) {
            adInfo.setScene(adScene);
            adInfo.adPreShowed();
            adInfo.showAd(null);
            return true;
        } else {
            rewardVideoNotice(RewardVideoEnum.FAILED);
        }

        return false;
    }

    static boolean showOpenAd_() {
        return showOpenAd_("open");
    }

    static boolean showOpenAd_(String type) {
        return showOpenAdWithAdScene_(type, "unknown");
    }

    static boolean showOpenAdWithAdScene_(String adScene) {
        return showOpenAdWithAdScene_("open", adScene);
    }

    static boolean showOpenAdWithAdScene_(String type, String adScene) {
        Bundle b = new Bundle();
        b.putString("type", "a8");
        b.putString("sdk_ad_scene", adScene);
        b.putString("sdk_ad_type", "a8");
        AnalyticsControl.sendThinkingDataEvent("tf_needShow", b);
        AdViewBase adInfo = getRandomAdInfo_(type);
        if (adInfo != null) {
            adInfo.setScene(adScene);
            adInfo.adPreShowed();
            adInfo.showAd(null);
            return true;
        }

        return false;
    }

    private static AdViewBase getRandomAdInfo_(String type) {
        if (mViewModel == null) {
            return null;
        }

        AdViewBase adInfo = mViewModel.getRandomAdView(type);
        if (adInfo == null) {
            loadAd_(type);
        }

        return adInfo;
    }

    static void onUpdateTimer() {
        if (mDataModel == null) {
            return;
        }

        int maxTime = mDataModel.getBannerTimeCD();
        if (mBannerShowing) {
            if (mBannerView == null) {
                randomBannerAdInfo();
            } else {
                ++mBannerSpendTime;
                if (mBannerSpendTime >= maxTime) {
                    mBannerSpendTime = 0;
                    randomBannerAdInfo();
                }
            }
        }

        if (mNativeBannerShowing) {
            if (mNativeBannerView == null) {
                randomNativeAdInfo();
            } else {
                ++mNativeBannerSpendTime;
                if (mNativeBannerSpendTime >= maxTime) {
                    mNativeBannerSpendTime = 0;
                    randomNativeAdInfo();
                }
            }
        }
    }

    private static synchronized void randomBannerAdInfo() {
        AdViewBase adInfo = getRandomAdInfo_("banner");

        if (mBannerView != null) {
            mBannerView.hideAd();
            mBannerView = null;
        }
        if (adInfo == null) {
            return;
        }

        mBannerView = adInfo;
        adInfo.showAd(new Object[]{mBannerPos});
        mBannerSpendTime = 0;
    }

    private static synchronized void randomNativeAdInfo() {
        AdViewBase adInfo = getRandomAdInfo_("native");

        if (mNativeBannerView != null) {
            mNativeBannerView.hideAd();
            mNativeBannerView = null;
        }
        if (adInfo == null) {
            return;
        }

        mNativeBannerView = adInfo;
        adInfo.showAd(new Object[]{mNativeBannerPos});
        mNativeBannerSpendTime = 0;
    }

    public static void bannerLoaded(String result) {
        if (result == null || mBannerListener == null) {
            return;
        }
        if ("true".equals(result)) {
            mBannerListener.adLoadSuccess();
        } else if ("false".equals(result)) {
            mBannerListener.adLoadFailed();
        }
    }

    public static void rewardVideoNotice(RewardVideoEnum rewardVideoEnum) {

        if (mRewardVideoListener != null) {
			switch (rewardVideoEnum) {
				case READY: {
					mRewardVideoListener.rewaredVideoReady();
					break;
				}
				case COMPLETED: {
					mRewardVideoListener.rewaredVideoCompleted();
					AdUtil.sendAdEvent(mActivity, "RewardVideoPlayed");
					break;
				}
				case FAILED: {
					mRewardVideoListener.rewardVideoFailed();
					break;
				}
			}
		}
    }

    public static boolean personalizedAds_() {
        return Policy.personalAds();
    }

    public static void setPersonalizedAds(boolean personalized) {
        Policy.setUserAge(mActivity, personalized);
    }

    public static void useAdaptiveBanner_() {
        AdUtil.isAdaptiveBanner = true;
    }

    public static int getBannerHeight() {
        if (mActivity == null) {
            return 0;
        }
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        float density = mActivity.getResources().getDisplayMetrics().density;

        int width = (int) (display.getWidth() / density);
        int height = (int) (display.getHeight() / density);

        int size = Math.min(width, height);

        if (AdUtil.isAdaptiveBanner) {
            AdSize adSize = AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(mActivity, size);
            int y = Math.max(adSize.getHeight(),50);

            return (int) (y * density);
        } else {
            return (int) (50 * density);
        }
    }
}
