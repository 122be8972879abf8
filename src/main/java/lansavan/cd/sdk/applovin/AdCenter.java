/*
 * Drives AppLovin MAX for the game. initMax starts the SDK; once it answers, it sets up the
 * banner, interstitial and rewarded proxies, and loads them if startAdLogic already ran or
 * AdConst.IsInstantLoad is set. The game opens, hides or queries each ad through bannerLogic,
 * interstitialAdLogic and rewardAdLogic, and UI work goes to the main thread. The proxies report
 * through IAdState: a wanted banner is shown when it loads, rewarded outcomes become
 * onVideoComplete or onVideoFailed Unity messages, and failures become analytics events while
 * reporting is on.
 */
package lansavan.cd.sdk.applovin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

/**
 * The bridge's ads through AppLovin MAX: owns the banner, interstitial and rewarded proxies and
 * turns what they report into Unity messages (the reward) and analytics events (failures).
 */
public class AdCenter implements IAdState {
    private static final String TAG = "AppLovinSdk";

    /**
     * AD_OPEN shows the ad and AD_HIDE hides it; AD_IS_READY, like any other value, only asks
     * whether the ad is ready.
     */
    public enum AdLogicType {
        AD_OPEN,
        AD_HIDE,
        AD_IS_READY
    }

    private final BannerAdProxy mBannerAd = new BannerAdProxy();
    private final InterstitialAdProxy mInterstitialAd = new InterstitialAdProxy();
    private final RewardAdProxy mRewardAd = new RewardAdProxy();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak so a finished activity is not kept alive; empty until initMax, so get() returns null
     * before then.
     */
    private WeakReference<Activity> mActivityRef = new WeakReference<>(null);
    // MAX is initialised and the proxies exist.
    private boolean mIsMaxInit;
    // StartAdLogic was called: ads load once MAX is initialised.
    private boolean mIsStart;
    /**
     * Guards loadAds so the proxies load once, whichever of initMax's callback and startAdLogic
     * gets there first.
     */
    private boolean mIsLoadStarted;
    // The game wants the banner shown; it appears once loaded.
    private boolean mIsBannerWanted;
    /**
     * Off until OpenSendAdFailInfoEvent is called; while off, sendFailInfo reports nothing.
     */
    private boolean mIsSendFailInfo;

    public void initMax(final Activity activity) {
        mActivityRef = new WeakReference<>(activity);
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        sdk.setMediationProvider("max");
        // The proxies get the activity and this center only here, and mIsMaxInit is set after
        // them, so startAdLogic loads only proxies that have been initialised.
        sdk.initializeSdk(configuration -> {
            LogCenter.eTest(TAG, "max init finished");
            mBannerAd.init(activity, this);
            mInterstitialAd.init(activity, this);
            mRewardAd.init(activity, this);
            mIsMaxInit = true;
            // Example: with IsInstantLoad false and startAdLogic not yet called, nothing loads
            // here; a later startAdLogic sees mIsMaxInit and loads then.
            if (mIsStart || AdConst.IsInstantLoad) {
                loadAds(activity);
            }
        });
    }

    public void startAdLogic(Activity activity, String fpid) {
        // Only the first call counts; a later fpid is ignored.
        if (mIsStart) {
            return;
        }
        mIsStart = true;
        if (activity != null && !TextUtils.isEmpty(fpid)) {
            AppLovinSdk.getInstance(activity).setUserIdentifier(fpid);
        }
        if (mIsMaxInit) {
            // Uses the activity from initMax, not this call's argument.
            runOnUi(() -> loadAds(mActivityRef.get()));
        }
    }

    private void loadAds(Activity activity) {
        // Returns before the flag is set, so a null activity leaves loading possible on a later
        // call.
        if (mIsLoadStarted || activity == null) {
            return;
        }
        mIsLoadStarted = true;
        mBannerAd.loadAd(activity);
        mInterstitialAd.loadAd(activity);
        mRewardAd.loadAd(activity);
    }

    /**
     * The activity is not needed: the banner lives in the content view it was created in.
     */
    public boolean bannerLogic(AdLogicType type, Activity activity) {
        switch (type) {
            case AD_OPEN:
                // Recorded even when the banner is not ready, so onAdLoadResult shows it once it
                // loads and onResume shows it after a pause.
                mIsBannerWanted = true;
                runOnUi(() -> {
                    if (mBannerAd.isReady()) {
                        mBannerAd.show();
                    }
                });
                // Readiness is read now on the calling thread, while the show may run later on the
                // main thread.
                return mBannerAd.isReady();
            case AD_HIDE:
                mIsBannerWanted = false;
                runOnUi(mBannerAd::hide);
                return true;
            default:
                return mBannerAd.isReady();
        }
    }

    public boolean interstitialAdLogic(AdLogicType type) {
        switch (type) {
            case AD_OPEN:
                // True means the show was started or posted, not that the ad has appeared.
                if (mInterstitialAd.isReady()) {
                    runOnUi(mInterstitialAd::show);
                    return true;
                }
                return false;
            case AD_HIDE:
                // The hide is requested whether or not an ad is showing, and the call always
                // returns true.
                runOnUi(mInterstitialAd::hide);
                return true;
            default:
                return mInterstitialAd.isReady();
        }
    }

    /**
     * A rewarded ad asked for while none is ready fails at once, as a failed play does.
     */
    public boolean rewardAdLogic(AdLogicType type) {
        switch (type) {
            case AD_OPEN:
                if (mRewardAd.isReady()) {
                    runOnUi(mRewardAd::show);
                    return true;
                }
                // Sent on the calling thread before false is returned, the same message
                // onAdPlayResult sends for AD_PLAY_FAILED.
                SDKManager.getInstance().send2Unity("onVideoFailed");
                return false;
            case AD_HIDE:
                runOnUi(mRewardAd::hide);
                return true;
            default:
                return mRewardAd.isReady();
        }
    }

    public void setPrivacyResult(boolean isPersonalized, Activity activity) {
        // isPersonalized is passed to AppLovin as the user's consent.
        AppLovinPrivacySettings.setHasUserConsent(isPersonalized, activity);
    }

    public int getBannerHeight(Activity activity) {
        return mBannerAd.getBannerHeight(activity);
    }

    public void setB2BFlag(Activity activity, boolean flag) {
        // The flag travels as the text "true" or "false" in MAX's extra parameter "b2b".
        AppLovinSdk.getInstance(activity).getSettings().setExtraParameter("b2b", String.valueOf(flag));
    }

    public void OpenSendAdFailInfoEvent() {
        mIsSendFailInfo = true;
    }

    public void CloseSendAdFailInfoEvent() {
        mIsSendFailInfo = false;
    }

    /**
     * False until MAX has been initialised and knows the user's region.
     */
    public boolean isGDPRUser() {
        // Uses the activity from initMax; before initMax, or once that activity is collected, the
        // answer is false.
        Activity activity = mActivityRef.get();
        if (activity == null) {
            return false;
        }
        AppLovinSdkConfiguration configuration = AppLovinSdk.getInstance(activity).getConfiguration();
        return configuration != null
                && configuration.getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR;
    }

    public void showAppLovinConsentFlow(final Activity activity) {
        // The outcome only reaches the log, with the error message appended when there is one.
        runOnUi(() -> AppLovinSdk.getInstance(activity).getCmpService().showCmpForExistingUser(activity,
                error -> LogCenter.eTest(TAG, "consent flow finished" + (error != null ? ": " + error.getMessage() : ""))));
    }

    public void SetLocalConfig(Activity activity, boolean isInstantLoad, String minPassedEventCount,
                               String minInternalHour, String localHistoryPassedEventJson) {
        AdConst.SaveLocalConfig(activity, isInstantLoad);
    }

    public void showDebugger(Activity activity) {
        runOnUi(() -> AppLovinSdk.getInstance(activity).showMediationDebugger());
    }

    /**
     * The banner stops refreshing while the game is in the background.
     */
    public void onPause(Activity activity) {
        // Runs directly on the caller's thread; mIsBannerWanted is left as it is, so onResume can
        // show the banner again.
        mBannerAd.hide();
    }

    public void onResume(Activity activity) {
        // Example: the game opened the banner and then went to the background; on return, wanted
        // and ready means it shows again. If the game had hidden it first, wanted is false and it
        // stays hidden.
        if (mIsBannerWanted && mBannerAd.isReady()) {
            mBannerAd.show();
        }
    }

    @Override
    public void onAdLoadResult(MaxAd ad, AdLoadState state, AdType type) {
        LogCenter.eTest(TAG, type + " " + state);
        // Shows a banner the game asked for before it was ready; a load while the banner is not
        // wanted leaves it hidden.
        if (type == AdType.AD_BANNER && state == AdLoadState.AD_LOAD_SUCCESS && mIsBannerWanted) {
            mBannerAd.show();
        }
    }

    @Override
    public void onAdPlayResult(MaxAd ad, AdPlayState state, AdType type) {
        LogCenter.eTest(TAG, type + " " + state);
        // Only rewarded results reach Unity; banner and interstitial results are only logged.
        if (type != AdType.AD_REWARD_VIDEO) {
            return;
        }
        // Only a granted reward or a failed play sends a message; other states, such as a close,
        // send nothing.
        if (state == AdPlayState.AD_PLAY_REWARD_GOT) {
            SDKManager.getInstance().send2Unity("onVideoComplete");
        } else if (state == AdPlayState.AD_PLAY_FAILED) {
            SDKManager.getInstance().send2Unity("onVideoFailed");
        }
    }

    @Override
    public void onAdLoadFailedInfo(AdType type, String adUnitId, int code, String message, String loadFailureInfo,
                                   int networkCode, String networkMessage) {
        sendFailInfo("e_adLoadFailed", type, adUnitId, code, message, loadFailureInfo, networkCode, networkMessage);
    }

    @Override
    public void onAdPlayFailedInfo(AdType type, String adUnitId, int code, String message, String loadFailureInfo,
                                   int networkCode, String networkMessage) {
        sendFailInfo("e_adPlayFailed", type, adUnitId, code, message, loadFailureInfo, networkCode, networkMessage);
    }

    private void sendFailInfo(String event, AdType type, String adUnitId, int code, String message,
                              String loadFailureInfo, int networkCode, String networkMessage) {
        // Both failure callbacks stop here while reporting is off.
        if (!mIsSendFailInfo) {
            return;
        }
        // A JSON error is printed and the event is not sent.
        try {
            JSONObject info = new JSONObject();
            info.put("ad_type", type.name());
            info.put("ad_unit_id", adUnitId);
            info.put("code", code);
            info.put("message", message);
            info.put("load_failure_info", loadFailureInfo);
            info.put("network_code", networkCode);
            info.put("network_message", networkMessage);
            // The event name is e_adLoadFailed or e_adPlayFailed, and all details go as one JSON
            // string.
            SDKManager.getInstance().getAnalyticsCenter().SendAnalyticsEvent(event, info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runOnUi(Runnable action) {
        // On the main thread the action runs at once, in order with the caller; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mMainHandler.post(action);
        }
    }
}
