/*
 * Connects a Unity game to Android-native services. Unity calls public methods on the single
 * instance, which forward to module objects for ads, analytics, purchases, Firestore, SQLite
 * storage, gallery, video, sharing and more. Replies go back through UnitySendMessage to the Unity
 * object "(singleton)SDKManager". The host activity's lifecycle hooks drive the instance: onCreate
 * stores the activity in a weak reference and initUnityPlayer stores the player. Most forwarding
 * methods are gated on isInitSuc, so until both references are set and still alive they do nothing
 * or return a fallback value. GameInitFinish delivers callback data that was buffered before Unity
 * was ready to receive it.
 */
package lansavan.cd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.PermissionUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import lansavan.cd.sdk.analytics.AnalyticsCenter;
import lansavan.cd.sdk.analytics.AnalyticsControl;
import lansavan.cd.sdk.analytics.GoogleInstallRef;
import lansavan.cd.sdk.analytics.NativeEvent;
import lansavan.cd.sdk.applovin.AdCenter;
import lansavan.cd.sdk.applovin.AdConst;
import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.caltanix.AdjustCenter;
import lansavan.cd.sdk.caltanix.CaltaNixCenter;
import lansavan.cd.sdk.caltanix.ICaltaNixResult;
import lansavan.cd.sdk.dyicon.DynamicIconCenter;
import lansavan.cd.sdk.firestore.FirestoreCenter;
import lansavan.cd.sdk.gallery.GalleryCenter;
import lansavan.cd.sdk.gallery.GalleryResult;
import lansavan.cd.sdk.gallery.IGalleryResult;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.other.OtherCenter;
import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.sqlite.SqliteCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.tools.NormalDefine;
import lansavan.cd.sdk.tools.Tools;
import lansavan.cd.sdk.vibrator.VibratorCenter;
import lansavan.cd.sdk.video.VideoCenter;
import lansavan.cd.sdk.webview.MyWebViewActivity;

/**
 * Holds only weak references to the activity and player, plus lazily built modules, so its state
 * outlives any single activity instance while never keeping a destroyed one alive.
 */
public class SDKManager {
    /**
     * Created on the first getInstance call and never reset, so module objects and flags persist
     * for the life of the process.
     */
    private static SDKManager mSDKManager = null;

    /**
     * When the referent is collected, UnityActivity() returns null, isInitSuc becomes false and
     * every gated method turns into a no-op or returns its fallback.
     */
    private WeakReference<Activity> mUnityActivityRef;
    /**
     * Written only by initUnityPlayer. Without that call, isInitSuc stays false even after
     * onCreate has set the activity.
     */
    private WeakReference<UnityPlayer> mUnityPlayerRef;
    /**
     * Each module field below starts null and is created by its getter on first use, then reused.
     * Only the Gallery and Firestore getters are synchronized.
     */
    private AnalyticsCenter mAnalyticsCenter;
    private GalleryCenter mGalleryCenter;
    private VibratorCenter mVibratorCenter;
    private OtherCenter mOtherCenter;
    private IntentCenter mIntentCenter;
    private DynamicIconCenter mDynamicIconCenter;
    private AdCenter mAdCenter;
    private VideoCenter mVideoCenter;
    private CaltaNixCenter mCaltaNixCenter;
    /**
     * Stays null until getFirestoreCenter is called while an activity is alive. onActivityResult
     * reads this field directly so that it never creates one.
     */
    private FirestoreCenter mFirestoreCenter;
    private SqliteCenter mSqliteCenter;

    /**
     * Process-wide values. FPID is filled by the CaltaNix login callback in onCreate and is
     * empty until then.
     */
    public static String FPID = "";
    /**
     * Returned by GetGAID after init; no method in this class assigns it.
     */
    public static String GAID = "";
    public static String UserID = "";
    /**
     * Set to true by GameInitFinish once the activity and player are both present; this class
     * never sets it back to false.
     */
    public static boolean UnityInitFlag = false;

    /**
     * The only write in this class comes from MarkIsDoFocusSave.
     */
    public static boolean IsIgnoreFocusSave = false;

    /**
     * Makes InitGameSDK run its body once. It is set even when no activity was available, so later
     * calls return "" immediately without reading the launch intent.
     */
    private boolean mIsInitSDK = false;

    private SDKManager() {
        LogCenter.eTest("construct SDKManager");
    }

    /**
     * Lazily creates the shared instance on first access and returns the same object on every
     * later call.
     */
    public static SDKManager getInstance() {
        if (mSDKManager == null) {
            mSDKManager = new SDKManager();
        }
        return mSDKManager;
    }

    /**
     * Null before onCreate has run, or after the activity has been garbage collected.
     */
    private Activity UnityActivity() {
        return mUnityActivityRef != null ? mUnityActivityRef.get() : null;
    }

    private UnityPlayer UnityPlayer() {
        return mUnityPlayerRef != null ? mUnityPlayerRef.get() : null;
    }

    /**
     * Gallery results arrive through onActivityResult, so the same instance must serve both
     * openGallery and the result callback; hence one lazily created shared object.
     */
    private synchronized GalleryCenter getGalleryCenter() {
        if (mGalleryCenter == null) {
            mGalleryCenter = new GalleryCenter();

        }
        return mGalleryCenter;
    }

    /**
     * Creates the center only while an activity is alive, and otherwise returns the current field,
     * which may be null. Forwarders that skip the isInitSuc check rely on an activity being
     * present here.
     */
    private synchronized FirestoreCenter getFirestoreCenter() {
        if (UnityActivity() != null && mFirestoreCenter == null) {
            mFirestoreCenter = new FirestoreCenter(UnityActivity());
        }
        return mFirestoreCenter;
    }

    /**
     * Public because onCreate, GameInitFinish and the lifecycle hooks all share this one analytics
     * instance.
     */
    public AnalyticsCenter getAnalyticsCenter() {
        if (mAnalyticsCenter == null) {
            mAnalyticsCenter = new AnalyticsCenter();

        }
        return mAnalyticsCenter;
    }

    private VibratorCenter getVibratorCenter() {
        if (mVibratorCenter == null) {
            mVibratorCenter = new VibratorCenter();

        }
        return mVibratorCenter;
    }

    public OtherCenter getOtherCenter() {
        if (mOtherCenter == null) {
            mOtherCenter = new OtherCenter();

        }
        return mOtherCenter;
    }

    /**
     * Holds the launch-intent buffers that GameInitFinish, GetEnterType, GetEnterArgs and
     * GetFbBuffer read.
     */
    public IntentCenter getIntentcenter() {
        if (mIntentCenter == null) {
            mIntentCenter = new IntentCenter();

        }
        return mIntentCenter;
    }

    private AdCenter getAdCenter() {
        if (mAdCenter == null) {
            mAdCenter = new AdCenter();

        }
        return mAdCenter;
    }

    public CaltaNixCenter getCaltaNixCenter() {
        if (mCaltaNixCenter == null) {
            mCaltaNixCenter = new CaltaNixCenter();

        }
        return mCaltaNixCenter;
    }

    /**
     * The activity argument is used only on the first call. Later calls return the store created
     * then, whatever activity they pass.
     */
    private SqliteCenter getSqliteCenter(Activity activity) {
        if (mSqliteCenter == null) {
            mSqliteCenter = SqliteCenter.CreateSqliteCenter(activity);

        }
        return mSqliteCenter;
    }

    public VideoCenter getVideoCenter() {
        if (mVideoCenter == null) {
            mVideoCenter = new VideoCenter();

        }
        return mVideoCenter;
    }

    public DynamicIconCenter getDynamicIconCenter() {
        if (mDynamicIconCenter == null) {
            mDynamicIconCenter = new DynamicIconCenter();
        }
        return mDynamicIconCenter;
    }

    /**
     * Must be called in addition to onCreate before any gated method can act; the weak reference
     * lets the player be collected with its activity.
     */
    public void initUnityPlayer(UnityPlayer unityPlayer) {
        mUnityPlayerRef = new WeakReference<>(unityPlayer);
    }

    public Activity getUnityActivity() {
        return UnityActivity();
    }

    /**
     * Builds the class name from the activity's package: for package "a.b" it looks up
     * "a.b.UnityPlayerActivity". Returns null if there is no activity, if the package name is
     * empty, or if the class cannot be loaded.
     */
    public Class<?> getUnityPlayerActivityClass() {
        if (UnityActivity() != null) {
            String packageName = UnityActivity().getPackageName();
            if (packageName != null && !packageName.isEmpty()) {
                String unityActivityClassName = String.format("%s.UnityPlayerActivity", packageName);
                try {
                    return Class.forName(unityActivityClassName);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Like the instance version, from the context's package: "<package>.UnityPlayerActivity", or
     * null when there is no such class.
     */
    public static Class<?> getUnityPlayerActivityClass(Context context) {
        Class<?> activityClass = null;
        if (context != null) {
            String packageName = context.getPackageName();
            if (packageName != null && !packageName.isEmpty()) {
                try {
                    activityClass = Class.forName(String.format("%s.UnityPlayerActivity", packageName));
                } catch (ClassNotFoundException e) {
                    activityClass = null;
                }
            }
        }
        return activityClass;
    }

    /**
     * Called by Unity when the game is ready. It flushes buffered Facebook, ads, AppsFlyer,
     * deferred-deep-link and notification data to Unity in that fixed order, then reports new-user
     * events, hides the banner and records the font-size property. Nothing happens unless
     * isInitSuc holds.
     */
    public void GameInitFinish(String jsonStr) {
        if (isInitSuc()) {
            // Set before the buffers are flushed, so code that checks the flag can send to Unity
            // directly instead of buffering.
            UnityInitFlag = true;

            if (!TextUtils.isEmpty(getIntentcenter().getFbReceiveBuffer())) {
                send2Unity("TurnFromFbCallBack", getIntentcenter().getFbReceiveBuffer());
                // The buffer is cleared after sending so that a repeated GameInitFinish call does
                // not deliver the same data twice.
                getIntentcenter().setFbReceiveBuffer("");
            }

            if (!TextUtils.isEmpty(getIntentcenter().getAdsReceiveBuffer())) {
                send2Unity("TurnFromAdsCallBack", getIntentcenter().getAdsReceiveBuffer());
                getIntentcenter().setAdsReceiveBuffer("");
            }

            if (!TextUtils.isEmpty(getOtherCenter().getAppsflyerBuffer())) {
                send2Unity("OnAppsflyerData", getOtherCenter().getAppsflyerBuffer());
                getOtherCenter().saveAppsflyerBuffer("");
                // Records that the AppsFlyer data has reached Unity, in addition to clearing the
                // buffer.
                getOtherCenter().SetAppsflyerDataSend(true);
            }

            if (!TextUtils.isEmpty(getAnalyticsCenter().getFbDeferredBuffer())) {
                send2Unity("DeferredDeepLinkCallBack", getAnalyticsCenter().getFbDeferredBuffer());
                getAnalyticsCenter().setFbDeferredBuffer("");
            }

            // Unlike the buffers above, the notification buffer is not cleared here, so each call
            // to GameInitFinish sends it again.
            String notificationBuffer = getIntentcenter().getFirebaseNotificationBuffer();
            if (!TextUtils.isEmpty(notificationBuffer)) {
                Log.e("UnityFCM", "notificationBuffer111:" + notificationBuffer);
                send2Unity("TurnFromFirebaseNotification", notificationBuffer);
            }

            // jsonStr is optional. Only a parsed object whose "IsNew" reads as the string "1", for
            // example {"IsNew":"1"}, triggers the native new-user event and the conditional
            // "u_ca_hc" event.
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject obj = JSON.parseObject(jsonStr);
                if (obj != null) {
                    if ("1".equals(obj.getString("IsNew"))) {
                        LogCenter.eTest("new user");
                        getAnalyticsCenter().SendNativeEvent(UnityActivity());

                        if (NativeEvent.isHCExist(UnityActivity())) {
                            getAnalyticsCenter().SendAnalyticsEvent("u_ca_hc", "");
                        }

                    }
                }
            }

            // Hides any banner at game start; ShowBottomADBannar must be called to display one.
            getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_HIDE, getUnityActivity());

            // Maps the device font setting to a user property: FONT_LARGE gives "larger",
            // FONT_SMALL gives "smaller", and any other value gives "normal".
            NormalDefine.GameFontSize fontSize = Tools.getFontSize(getUnityActivity());
            String strFontyle = "";
            if (fontSize == NormalDefine.GameFontSize.FONT_LARGE) {
                strFontyle = "larger";
            } else if (fontSize == NormalDefine.GameFontSize.FONT_SMALL) {
                strFontyle = "smaller";
            } else {
                strFontyle = "normal";
            }

            getAnalyticsCenter().SendProperty("u_font_size", strFontyle, 0);
        }
    }

    /**
     * Returns "" on every path. The first call reads the launch intent and initializes the
     * Facebook deep link; every later call returns at once because of mIsInitSDK.
     */
    public String InitGameSDK(String jsonStr) {
        if (mIsInitSDK)
            return "";

        Activity activity = UnityActivity();


        try {
            JSONObject.parseObject(jsonStr);
        } catch (Exception e) {
            new JSONObject();
        }


        if (activity != null) {

            // Passes true here, while the onNewIntent path passes false, so IntentCenter can
            // distinguish the launch intent from later intents.
            getIntentcenter().getIntentInfo(activity, true);

            try {
                // A failure here is only logged, so SDK initialization still counts as complete.
                getAnalyticsCenter().initFaceBookDeepLink(activity);
            } catch (Exception e) {
                LogCenter.eTest("init analytics module failed");
            }
        }
        mIsInitSDK = true;
        return "";
    }


    public boolean CheckIsAllowNotification() {
        // Passes the activity without the init check, so DeviceUtils receives null when no
        // activity is alive.
        return DeviceUtils.isNotificationEnabled(getUnityActivity());
    }


    /**
     * Returns PermissionUtil's rationale flag for POST_NOTIFICATIONS only; it does not report
     * whether the permission is already granted.
     */
    public boolean CanApplyNotificationPermission() {
        final String PostNotificationPermission = "android.permission.POST_NOTIFICATIONS";
        boolean isShowRequestRationdle = PermissionUtil.shouldShowRequestPermissionRationale(getUnityActivity(), PostNotificationPermission);

        return isShowRequestRationdle;
    }

    /**
     * Asks for POST_NOTIFICATIONS only when notifications are currently disabled. The system reply
     * reaches the activity's onRequestPermissionsResult.
     */
    public void RequestNotificationPermission() {
        boolean isPermissionAllow = DeviceUtils.isNotificationEnabled(getUnityActivity());

        final String PostNotificationPermission = "android.permission.POST_NOTIFICATIONS";
        if (!isPermissionAllow) {
            List<String> permissionList = Arrays.asList(PostNotificationPermission);
            PermissionUtil.requestPermission(getUnityActivity(), permissionList);
        }
    }

    public void Send2UnitySRDebuggerI(String text) {
        // Forwards native log text to Unity's debugger callbacks; the text is dropped silently
        // when not initialized.
        send2Unity("OnNativeLogICallback", text);
    }

    public void Send2UnitySRDebuggerE(String text) {
        send2Unity("OnNativeLogECallback", text);
    }

    // ad
    public void ClosePush() {

    }

    /**
     * Records the "load_ad" launch step, then starts ad loading with the current FPID, which is
     * still "" if the CaltaNix login callback has not yet fired.
     */
    public void StartAdLogic() {
        LogCenter.eTest("call startAdLogic");
        AnalyticsCenter.sendLaunchChart("load_ad");

        getAdCenter().startAdLogic(getUnityActivity(),FPID);
    }

    public void ShowInterstitialAD(String pos, int chance, int delayShowTime) {    // always show

        getAdCenter().interstitialAdLogic(AdCenter.AdLogicType.AD_OPEN);
    }

    public boolean IsInterstitialADSuc(String pos) {
        return getAdCenter().interstitialAdLogic(AdCenter.AdLogicType.AD_IS_READY);
    }

    public void ShowBottomADBannar(String pos) {
        if (isInitSuc()) {
            getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_OPEN, UnityActivity());
        }
    }

    public void HiddenBottomADBannar() {
        if (isInitSuc()) {
            getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_HIDE, UnityActivity());
        }
    }

    /**
     * This readiness query passes no activity and is not gated by isInitSuc.
     */
    public boolean IsBannerSuc() {
        return getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_IS_READY, null);
    }

    public void ShowRewardVideo(String pos) {
        getAdCenter().rewardAdLogic(AdCenter.AdLogicType.AD_OPEN);
    }

    public void ShowNativeADBannar(String pos) {
    }

    public void HiddenNativeADBannar() {

    }

    public void LoadAdByType(int type) {
    }

    public boolean IsNativeLoadSuccess() {
        return false;
    }

    public boolean IsNativeBannerSuc() {
        return false;
    }

    public boolean ShowOpenAd() {
        return false;
    }

    public boolean IsOpenAdSuc() {
        return false;
    }

    public String GetRewardVideoReadyInfo() {
        return "";
    }

    public String GetInterstitialReadyInfo() {
        return "";
    }

    public String GetOpenAdReadyInfo() {
        return "";
    }

    public boolean IsRewardVideoSuc(String pos) {
        return getAdCenter().rewardAdLogic(AdCenter.AdLogicType.AD_IS_READY);
    }

    public void HiddenAllAds() {
        // Only the banner is hidden here, with a null activity, and without the init check.
        getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_HIDE, null);
    }

    public void SetPersonalizedAds(boolean flag) {
        if (isInitSuc()) {
            getAdCenter().setPrivacyResult(flag, UnityActivity());
        }
    }

    /**
     * Returns 0 when not initialized, otherwise the banner height that AdCenter computes for the
     * activity.
     */
    public int GetAdaptiveBannerHeight() {
        int height = 0;
        if (isInitSuc()) {
            height = getAdCenter().getBannerHeight(UnityActivity());
        }
        return height;
    }

    public void SetAutoLoadAd(boolean flag) {
    }

    public void SetB2BFlag(boolean flag) {
        if (isInitSuc()) {
            getAdCenter().setB2BFlag(UnityActivity(), flag);
        }
    }

    public void OpenSendAdFailInfoEvent() {
        if (isInitSuc()) {
            getAdCenter().OpenSendAdFailInfoEvent();
        }
    }

    public void CloseSendAdFailInfoEvent() {
        if (isInitSuc()) {
            getAdCenter().CloseSendAdFailInfoEvent();
        }
    }

    public boolean IsGDPRUser() {
        // Returns false before init, so callers cannot tell "not a GDPR user" from "not
        // initialized yet".
        if (isInitSuc()) {
            return getAdCenter().isGDPRUser();
        } else {
            return false;
        }
    }

    public void ShowUMPConsentView() {
        if (isInitSuc()) {
            getAdCenter().showAppLovinConsentFlow(UnityActivity());
        }
    }

    public void SetTGATimestamp(long timestamp) {
        getAnalyticsCenter().setTGATimeStamp(timestamp);
    }

    // purchase
    public boolean CanMakePurchase() {
        // Purchases go through CaltaNixCenter; none of the purchase forwarders are gated by
        // isInitSuc.
        return getCaltaNixCenter().CanMakePurchase();
    }

    public void GetIapPrice(String priceInfo) {
        getCaltaNixCenter().RequestPurchaseProducts(priceInfo);
    }


    public void DoPurchase(String sku, String productType) {
        LogCenter.eTest(String.format("DoPurchase %s %s", sku, productType));
        getCaltaNixCenter().DoPurchase(sku, productType);
    }

    /**
     * This overload logs the signature in place of productType, but forwards all three values.
     */
    public void DoPurchase(String sku, String productType, String signature) {
        LogCenter.eTest(String.format("DoPurchase %s %s", sku, signature));
        getCaltaNixCenter().DoPurchase(sku, productType, signature);
    }

    public void GetOwnedProducts() {
        // Owned products are obtained through CaltaNixCenter's subscription query.
        getCaltaNixCenter().QuerySubscribeProducts();
    }

    // analytics

    public void SendAnalyticsEvent(String logstr, String params) {
        // Unlike SendProperty and SendLaunchEvent(String), this forwarder is not gated by
        // isInitSuc, so events can be sent before the player is set.
        getAnalyticsCenter().SendAnalyticsEvent(logstr, params);
    }

    public void SendException(String TrackDatstr, String catchTypestr) {
        // Exceptions reported from Unity are routed to AnalyticsCenter.Send2TGA with the track
        // data and catch type.
        getAnalyticsCenter().Send2TGA(TrackDatstr, catchTypestr);
    }

    public void SendProperty(String key, String value, int o) {
        // Gated on init, whereas GameInitFinish calls AnalyticsCenter.SendProperty directly after
        // it has already checked isInitSuc.
        if (isInitSuc()) {
            getAnalyticsCenter().SendProperty(key, value, o);
        }
    }

    public void SendLaunchEvent(String readyLevel) {
        if (isInitSuc()) {
            getAnalyticsCenter().SendLaunchEvent(UnityActivity(), readyLevel);
        }
    }

    public void SendLaunchEvent(String key, String param, String chartname) {
        // The three-argument overload is not gated and needs no activity.
        getAnalyticsCenter().SendLaunchEvent(key, param, chartname);
    }

    public void SendRecommentEvent(String key, String jsonString) {
        if (isInitSuc()) {
            // Logs straight to FirebaseAnalytics through the application context. Unlike
            // SendFirebaseEvent, a null bundle from jsonString2Bundle is passed on unchanged;
            // FirebaseAnalytics.logEvent accepts null parameters.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(UnityActivity().getApplicationContext());
            if (firebaseAnalytics != null) {
                Bundle bundle = Tools.jsonString2Bundle(jsonString);
                firebaseAnalytics.logEvent(key, bundle);
                LogCenter.eTest("FirebaseRecommendEvent: " + key + ", " + jsonString);
            }
        }
    }

    public void SendFirebaseEvent(String eventName, String jsonString) {
        if (isInitSuc()) {
            LogCenter.eTest(String.format("SendFirebaseEvent %s %s", eventName, jsonString));
            // A JSON string that converts to no bundle becomes an empty Bundle, so the event is
            // still sent without parameters.
            Bundle bundle = Tools.jsonString2Bundle(jsonString);
            if (bundle == null) {
                bundle = new Bundle();
            }
            AnalyticsCenter.sendFirebaseStandardEvent(eventName, bundle);
        }
    }

    public void SendFacebookEvent(String type, double value, String jsonString) {
        if (isInitSuc()) {
            // The value-carrying overload logs value, type and JSON. As in the other event
            // senders, a null bundle is replaced with an empty one.
            LogCenter.eTest(String.format("SendFacebookEvent %f %s %s", value, type, jsonString));
            Bundle bundle = Tools.jsonString2Bundle(jsonString);
            if (bundle == null) {
                bundle = new Bundle();
            }
            AnalyticsControl.sendFacebookEvent(type, value, bundle);
        }
    }

    public void SendFacebookEvent(String type, String jsonString) {
        if (isInitSuc()) {
            LogCenter.eTest(String.format("SendFacebookEvent %s %s", type, jsonString));
            Bundle bundle = Tools.jsonString2Bundle(jsonString);
            if (bundle == null) {
                bundle = new Bundle();
            }
            AnalyticsControl.sendFacebookEvent(type, bundle);
        }
    }

    public void SendPurchaseEvent(double currency, String type, String param) {

    }

    public void SendUnityException(String ex, String name, String condition, String stackTrace) {

    }

    public void SendUnityExceptionBatch(String jsonStr) {

    }

    public void GenerateVideoUnity(String filename, String path, int fps, String audioPath) {
        if (isInitSuc()) {
            // Combines recorded frames and optional audio into a video; the call is skipped when
            // not initialized.
            getVideoCenter().startCombine(filename, path, fps, audioPath);
        }
    }

    /**
     * The recording calls go straight to the shared VideoCenter with no init check, so one
     * instance holds the recording state between them.
     */
    public void startRecordFrame(String filename, int fps) {
        getVideoCenter().startRecordFrame(filename, fps);
    }

    public void updateFrame(String audioPath) {
        getVideoCenter().updateFrame(audioPath);
    }

    public void stopRecord() {
        getVideoCenter().stopRecord();
    }

    public void shareImage(String path) {
        if (isInitSuc()) {
            // Sharing needs the live activity and is skipped before init.
            ShareCenter.shareImage(UnityActivity(), path);
        }
    }

    public void shareVideo(String path) {
        if (isInitSuc()) {
            ShareCenter.shareVideo(UnityActivity(), path);
        }
    }

    public void loginFacebook(String callbackMethod) {
        if (isInitSuc()) {
            // Login results come back through FirestoreCenter; onActivityResult forwards activity
            // results to it once it exists.
            getFirestoreCenter().loginFacebook(UnityActivity(), callbackMethod);
        }
    }

    public void loginGoogle(String callbackMethod) {
        if (isInitSuc()) {
            getFirestoreCenter().loginGoogle(UnityActivity(), callbackMethod);
        }
    }

    public boolean logoutClient(int platformType) {
        // Not gated on init, so getFirestoreCenter must have an activity at first use or must
        // already have been created.
        return getFirestoreCenter().logout(platformType);
    }

    public void getLoginUserInfo() {
        if (isInitSuc()) {
            getFirestoreCenter().getLoginUserInfo(UnityActivity());
        }
    }

    public void getFirebaseDocData(String path, String callbackMethod) {
        getFirestoreCenter().getFirebaseDocData(path, callbackMethod);
    }

    public void updateOrAddDocData(String path, String value, String callbackMethod) {
        if (isInitSuc()) {
            // Reorders the arguments: FirestoreCenter takes callbackMethod before value.
            getFirestoreCenter().updateOrAddDocData(UnityActivity(), path, callbackMethod, value);
        }
    }

    public void batchUpdateOrAddDocData(String callbackMethod, String path, String value) {
        if (isInitSuc()) {
            // Unity passes callbackMethod first, while FirestoreCenter takes path, value, then
            // callbackMethod.
            getFirestoreCenter().batchUpdateOrAddDocData(path, value, callbackMethod);
        }
    }

    public void getFirebaseSubCollectionData(String path, String fields) {
        if (isInitSuc()) {
            getFirestoreCenter().getFirebaseSubCollectionData(path, fields);
        }
    }

    public void batchSetSubCollectionData(String callbackMethod, String path, String fields, String value) {
        if (isInitSuc()) {
            // Maps to FirestoreCenter.batchUpdateSubCollectionData with the arguments kept in the
            // same order.
            getFirestoreCenter().batchUpdateSubCollectionData(callbackMethod, path, fields, value);
        }
    }

    public void deleteFirebaseDocKey(String path, String docKey) {
        if (isInitSuc()) {
            getFirestoreCenter().deleteDocKey(path, docKey);
        }
    }

    public void addFireDataListener(String callbackMethod) {
        // Listener add and remove calls are not gated; the same callbackMethod string identifies
        // the listener in both.
        getFirestoreCenter().addFireDataListener(callbackMethod);
    }

    public void removeFireDataListener(String callbackMethod) {
        getFirestoreCenter().removeFireDataListener(callbackMethod);
    }

    public void uploadFile(String localPath, String remotePath) {
        getFirestoreCenter().uploadFile(localPath, remotePath);
    }

    public void addTargetKeyListener(String callbackMethod, String docKey) {
        getFirestoreCenter().addTargetKeyListener(callbackMethod, docKey);
    }

    public void removeTargetKeyListener(String callbackMethod, String docKey) {
        getFirestoreCenter().removeTargetKeyListener(callbackMethod, docKey);
    }

    private String getFirebaseUserUid() {
        // Returns "" when no Firebase user is signed in; otherwise returns that user's uid.
        return getFirestoreCenter().getFirebaseUser() != null ? getFirestoreCenter().getFirebaseUser().getUid() : "";
    }

    public void SetInstallTime(long installTime) {
        if (isInitSuc()) {
            // The install time is stored in CaltaNixCenter and later read back by GetInstallTime.
            getCaltaNixCenter().setInstallTime(installTime);
        }
    }

    public void SetString(String key, String val) {
        if (isInitSuc()) {
            // Key/value pairs persist in the SQLite store that is built from the activity on first
            // use.
            getSqliteCenter(UnityActivity()).setValue(key, val);
        }
    }

    public String GetString(String key, String defaultVal) {
        if (isInitSuc()) {
            return getSqliteCenter(UnityActivity()).getValue(key, defaultVal);
        } else {
            // Before init this returns "", not defaultVal.
            return "";
        }
    }

    public long GetDeviceTotalBytes() {
        // Returns -1 before init, so a caller can tell that case apart from a real size.
        long retSize = -1;
        if (isInitSuc()) {
            retSize = getOtherCenter().GetDeviceTotalBytes(UnityActivity());
        }
        return retSize;
    }

    // other
    public int GetEnterType() {
        // Derived from the intent data that IntentCenter collected at launch or on a new intent.
        return getOtherCenter().GetEnterType(getIntentcenter());
    }

    public String GetEnterArgs() {
        return getOtherCenter().GetEnterArgs(getIntentcenter());
    }

    public boolean WriteFile(String path, String message) {
        // Not gated; the write goes through OtherCenter with the caller's path.
        return getOtherCenter().WriteFile(path, message);
    }

    public void BeginSavePicture() {
        if (isInitSuc()) {
            getOtherCenter().BeginSavePicture();
        }
    }

    /**
     * The three SavePicture overloads differ only in the data passed on: name with size, raw
     * bytes, or name with bytes. All are skipped before init.
     */
    public void SavePicture(String photoName, int width, int height) {
        if (isInitSuc()) {
            getOtherCenter().SavePicture(UnityActivity(), photoName, width, height);
        }
    }

    public void SavePicture(byte[] data) {
        if (isInitSuc()) {
            getOtherCenter().SavePicture(UnityActivity(), data);
        }
    }

    public void SavePicture(String photoName, byte[] data) {
        if (isInitSuc()) {
            getOtherCenter().SavePicture(UnityActivity(), photoName, data);
        }
    }

    public void SaveVideo(String filePath) {
        if (isInitSuc()) {
            getOtherCenter().SaveVideo(UnityActivity(), filePath);
        }
    }

    public boolean SetWallPaper(String imagePath) {
        // Returns false before init, the same value as a failed wallpaper change.
        if (isInitSuc()) {
            return getOtherCenter().SetWallPaper(UnityActivity(), imagePath);
        }
        return false;
    }

    public void ShowSystemMsgWindow(String title, String text) {
        if (isInitSuc()) {
            getOtherCenter().ShowSystemMsgWindow(UnityActivity(), title, text);
        }
    }

    public String GetFbBuffer() {
        return getOtherCenter().GetFbBuffer(getIntentcenter());
    }

    public boolean IsInstallApp(String app) {
        if (isInitSuc()) {
            return getOtherCenter().IsInstallApp(UnityActivity(), app);
        }
        return false;
    }

    public String GetGAID() {
        // Returns the static GAID only after init, and "" otherwise.
        if (isInitSuc()) {
            return GAID;
        }
        return "";
    }

    public String GetFPID() {
        // Reads the FPID from CaltaNixCenter rather than from the static FPID field.
        if (isInitSuc()) {
            return getCaltaNixCenter().getFpid();
        }
        return "";
    }

    public void FetchCountryCode() {
        if (isInitSuc()) {
            getCaltaNixCenter().fetchCountryCode();
        }
    }

    public boolean IsHook() {
        // Returns true when not initialized, so an unknown state is reported the same as a
        // detected hook.
        if (isInitSuc()) {
            return getOtherCenter().IsHook(UnityActivity());
        } else {
            return true;
        }
    }

    public void MarkIsDoFocusSave(boolean flag) {
        /**
         * let ignore focus save = !flag
         */
        IsIgnoreFocusSave = !flag;
    }

    public void ForceExit() {
        getOtherCenter().ForceExit();
    }

    public boolean CheckStoragePermission() {
        // On API 29 (Q) and later this returns true without any check; below that it asks
        // OtherCenter.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q || getOtherCenter().CheckStoragePermission(UnityActivity());
    }

    public void ApplyStoragePermission() {
        if (isInitSuc()) {
            getOtherCenter().ApplyStoragePermission(UnityActivity());
        }
    }

    public int GetOSIntVersion() {
        return getOtherCenter().GetOSIntVersion();
    }

    public String GetOSVersion() {
        return getOtherCenter().GetOSVersion();
    }

    public String GetAppVersion() {
        // "empty" is the fallback string before init, unlike GetSignature, which returns "".
        if (isInitSuc()) {
            return getOtherCenter().GetAppVersion(UnityActivity());
        }
        return "empty";
    }

    public int GetAppVersionCode() {
        int appCode = 0;

        if (isInitSuc()) {
            // The (int) cast keeps only the low 32 bits of the value that GetAppVersionCode
            // returns.
            appCode = (int) getOtherCenter().GetAppVersionCode(UnityActivity());
        }
        return appCode;
    }

    public String GetSDKVersion() {
        if (isInitSuc()) {
            return getOtherCenter().GetSDKVersion(UnityActivity());
        }
        return "empty";
    }

    public String GetSignature() {
        if (isInitSuc()) {
            return getOtherCenter().GetSignature(UnityActivity());
        }
        return "";
    }

    public void SendAndroidEMail(String address, String title, String text) {
        if (isInitSuc()) {
            getOtherCenter().SendAndroidEMail(UnityActivity(), address, title, text);
        }
    }

    public void SelectGallery(int width, int height, String phototag) {
        // Not gated on init. The listener fires from GalleryCenter.onActivityResult; a non-null
        // result is serialized to JSON and sent to "OnImagePickerMessage" on the UI thread, while
        // a null result sends nothing.
        getGalleryCenter().openGallery(UnityActivity(), width, height, phototag, new IGalleryResult() {
            @Override
            public void onGalleryResultListener(GalleryResult result) {
                if (result != null) {
                    final String galleryResult = JSON.toJSONString(result);

                    // UnityActivity() must still be alive when the result arrives, because
                    // runOnUiThread is called on it directly.
                    UnityActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogCenter.eTest("galleryResult = " + galleryResult);
                            send2Unity("OnImagePickerMessage", galleryResult);
                        }
                    });
                }


            }
        });

    }

    public void TurnToRate() {
        if (isInitSuc()) {
            getOtherCenter().TurnToRate(UnityActivity());
        }
    }

    public String getDeepLinkInfo() {
        if (isInitSuc()) {
            // Combines activity data with the intent info held in IntentCenter; returns "" before
            // init.
            return getOtherCenter().getDeepLinkInfo(UnityActivity(), getIntentcenter());
        }
        return "";
    }

    public void vibrator(int time) {
        if (isInitSuc()) {
            // VibratorCenter is created on first use and passed to OtherCenter, which performs the
            // vibration.
            getOtherCenter().vibrator(UnityActivity(), getVibratorCenter(), time);
        }
    }

    public boolean hasVibrator() {
        if (isInitSuc()) {
            return getVibratorCenter().hasVibrator(UnityActivity());
        }
        return false;
    }

    public long GetFreeStorageSpace() {
        // Not gated and needs no activity, unlike GetFreeMemorySpace, which returns -1 before
        // init.
        return getOtherCenter().GetFreeStorageSpace();
    }

    public long GetFreeMemorySpace() {
        long retSize = -1;
        if (isInitSuc()) {
            retSize = getOtherCenter().GetFreeMemorySpace(UnityActivity());
        }
        return retSize;
    }

    public void OpenUrl(String url) {
        if (isInitSuc()) {
            getOtherCenter().OpenUrl(UnityActivity(), url);
        }
    }

    public String GetDetailInfoFromFacebook() {
        return getOtherCenter().GetDetailInfoFromFacebook(getIntentcenter());
    }

    public String GetAvailablePath() {
        return getOtherCenter().GetAvailablePath();
    }

    public boolean isLowDevice() {
        if (isInitSuc()) {
            // Returns true before init, so callers fall back to treating the device as low-end.
            return getOtherCenter().isLowDevice(UnityActivity());
        }
        return true;
    }

    public String GetUserId() {
        if (isInitSuc()) {
            return getOtherCenter().GetUserId(UnityActivity());
        }
        return "";
    }

    public void Log(String content) {
        getOtherCenter().Log(content);
    }

    public int GetPXByDP(int dp) {
        // Returns -1 before init; otherwise the dp value converted to pixels with the activity's
        // display metrics.
        int px = -1;
        if (isInitSuc()) {
            px = getOtherCenter().GetPXByDP(UnityActivity(), dp);
        }
        return px;
    }

    public String GetRecomentdation() {
        if (isInitSuc()) {
            return getOtherCenter().GetRecomentdation(UnityActivity());
        }
        return "";
    }

    public void SetAppsflyerBuffer(String str) {
        // Stores AppsFlyer data that GameInitFinish delivers to Unity and then clears.
        getOtherCenter().saveAppsflyerBuffer(str);
    }

    public boolean IsTablet() {
        if (isInitSuc()) {
            return Tools.isTablet(UnityActivity());
        }
        return false;
    }

    public String GetStringDataFromLaunchBundle(String key) {
        // Reads from the bundle that IntentCenter captured from the launch intent.
        return getIntentcenter().getStringDataFromLaunchBundle(key);
    }

    public void OpenPlayStoreSubscriptions() {
        // Any exception, such as no activity able to handle the URL, is caught and printed, so a
        // failure cannot reach Unity.
        try {
            if (isInitSuc()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                UnityActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OpenWebView(String url, String title) {
        // An empty or null URL returns before any intent is built.
        if (TextUtils.isEmpty(url))
            return;

        if (isInitSuc()) {

            Intent intent = new Intent(UnityActivity(), MyWebViewActivity.class);
            // MyWebViewActivity receives the URL and title through these two extras.
            intent.putExtra("my_webview_url", url);
            intent.putExtra("my_webview_title", title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityActivity().startActivity(intent);
        }

    }

    public boolean IsGoToSetting() {
        if (isInitSuc()) {
            return StorageCenter.isTriggerGoToSetting();
        }
        return false;
    }

    public void GoToSetting(int type) {
        // Type 2 opens the app's settings page and type 3 opens the storage settings; any other
        // value does nothing.
        if (isInitSuc()) {
            if (type == 2) {
                StorageCenter.OpenProjectSettings(UnityActivity());
            } else if (type == 3) {
                StorageCenter.OpenStorageSettings(UnityActivity());
            }
        }
    }

    public boolean ChangeIcon(int iconIndex) {
        if (isInitSuc()) {
            // Returns false before init, otherwise whatever result DynamicIconCenter reports for
            // the icon switch.
            return getDynamicIconCenter().changeIcon(iconIndex, UnityActivity());
        }
        return false;
    }

    public boolean GetPushState() {
        if (isInitSuc()) {
            return getOtherCenter().GetPushState(UnityActivity());
        }
        return false;
    }

    public String GetAdjustInfo() {
        // Not gated, so AdjustCenter can receive a null activity.
        return AdjustCenter.getAdjustInfoStr(UnityActivity());
    }

    public long GetInstallTime() {
        return getCaltaNixCenter().getInstallTime();
    }

    public boolean CanUseSystemDarkMode() {
        // Dark mode support is reported from API 29 (Q) upward, which matches the check in
        // IsSystemDarkMode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public boolean IsSystemDarkMode() {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (UnityActivity() != null) {
                // Masks uiMode with UI_MODE_NIGHT_MASK and compares the result with
                // UI_MODE_NIGHT_YES. The result stays false below Q or when no activity is alive.
                result = ((UnityActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
            }
        }

        return result;
    }

    public void runOnUIThread(Runnable action) {
        // Requires a live activity; there is no null check before runOnUiThread.
        getUnityActivity().runOnUiThread(action);
    }

    public String GetChannel() {
        return GoogleInstallRef.getChannel();
    }

    // 设置 applovin 本地上次缓存数据
    public void SetAdLocalConfig(boolean isInstantLoad, String minPassedEventCount, String minInternalHour, String localHistoryPassedEventJson) {
        // The counts and hours arrive as strings and are passed to AdCenter unchanged; the log is
        // written after the hand-off.
        getAdCenter().SetLocalConfig(getUnityActivity(), isInstantLoad, minPassedEventCount, minInternalHour, localHistoryPassedEventJson);
        LogCenter.eTest(String.format("SetAdLocalConfig %s %s %s %s", isInstantLoad, minPassedEventCount, minInternalHour, localHistoryPassedEventJson));
    }



    private boolean isInitSuc() {
        // Both weak references must have been set and neither referent collected; nearly every
        // public method gates on this.
        return UnityActivity() != null && UnityPlayer() != null;
    }

    public void send2Unity(@NonNull String strFunc, @NonNull String strArg) {
        if (isInitSuc()) {
            // Every message goes to the fixed Unity object "(singleton)SDKManager". When not
            // initialized the message is dropped, not queued.
            UnityPlayer().UnitySendMessage("(singleton)SDKManager", strFunc, strArg);
        }
    }

    public void send2Unity(@NonNull String strFunc) {
        if (isInitSuc()) {
            // Sends an empty argument, which is the same as calling the two-argument form with "".
            UnityPlayer().UnitySendMessage("(singleton)SDKManager", strFunc, "");
        }
    }

    private void getIntentInfo() {
        if (isInitSuc()) {
            // Passes false, unlike the launch-time read in InitGameSDK, to mark this read as a
            // later intent.
            getIntentcenter().getIntentInfo(UnityActivity(), false);
        }
    }

    public void TriggerDebug(String debuggerName) {
        // Only "ApplovinMediationDebugger" is recognized. debuggerName must not be null, because
        // equals is called on it.
        if (debuggerName.equals("ApplovinMediationDebugger")) {
            getAdCenter().showDebugger(UnityActivity());
        }
    }



    /**
     * Must run before any other call that needs the activity, since this is where the weak
     * reference is set. Each module initializes in its own try block, so one failure does not stop
     * the rest. The order is analytics and install referrer, then FB/Firebase callbacks, then
     * CaltaNix login, then ad config, which is loaded before MAX is initialized.
     */
    public void onCreate(final Activity activity, final OnCallBackListener callBackListener) {
        // Set first so that the getters and the login callback used below can already reach the
        // activity.
        mUnityActivityRef = new WeakReference<Activity>(activity);
        try {
            //初始化统计
            getAnalyticsCenter().initAnalytics(activity.getApplication(), eventName -> {
            });

            GoogleInstallRef.init(activity);

        } catch (Exception e) {
            LogCenter.eTest("init analytics failed");
        }

        try {
            AnalyticsControl.initFBAndFirebaseCallback(activity.getApplication());
        } catch (Exception e) {
            LogCenter.eTest("init fb and firebase failed");
        }


        // 初始化其他模块
        try {
            LogCenter.eTest("start init CGSDK");
            getCaltaNixCenter().init(activity, new ICaltaNixResult() {

                @Override
                public void onLogin(String FPID, org.json.JSONObject jsonObject) {
                    // The parameter shadows the static field, hence the qualified name. An empty
                    // FPID counts as a failed login and is reported as "e_cgLoginFailed" along
                    // with the response JSON.
                    SDKManager.FPID = FPID;
                    if (TextUtils.isEmpty(FPID)) {
                        getAnalyticsCenter().SendAnalyticsEvent("e_cgLoginFailed", JSON.toJSONString(jsonObject));
                    }
                }
            });
        } catch (Exception e) {
            LogCenter.eTest("init caltanix module failed");
        }

        try {
            AdConst.LoadLocalConfig(activity);
        } catch (Exception e) {
            // A failure is logged with its message, and initMax still runs afterwards.
            LogCenter.eTest(String.format("load ad local config failed %s", e.getMessage()));
        }

        try {
            getAdCenter().initMax(activity);
        } catch (Exception e) {
            LogCenter.eTest("init max failed");
        }

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FirestoreCenter receives the result only if it already exists. The gallery center is
        // created if needed, since it checks the request itself.
        if (mFirestoreCenter != null) {
            mFirestoreCenter.onActivityResult(requestCode, resultCode, data);
        }
        //相冊回調
        getGalleryCenter().onActivityResult(UnityActivity(), requestCode, resultCode, data);
        LogCenter.eTest(String.format("onActivityResult: code=%s, result=%s", requestCode, resultCode));

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission replies are handed to StorageCenter along with the current activity.
        StorageCenter.onRequestPermissionsResult(UnityActivity(), requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        // Re-reads intent data from the activity through getIntentInfo, and only when initialized.
        getIntentInfo();
    }

    public void onDestroy() {
        // Only analytics is notified; the ad and other modules are not torn down here.
        getAnalyticsCenter().onDestroy();

    }

    public void onLowMemory() {
        if (isInitSuc()) {
            // Both memory callbacks reach Unity with an empty argument; this one uses the
            // two-argument overload.
            send2Unity("OnApplicationReceiveMemoryWarning", "");
        }

    }

    public void onTrimMemory() {
        if (isInitSuc()) {
            send2Unity("OnApplicationReceiveTrimMemory");
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onPause() {
        // Ads are paused first, then analytics.
        onPause(UnityActivity());
        getAnalyticsCenter().onPause();
    }

    public void onResume() {
        // Resume order: ads, analytics, storage, then sharing, all using the current activity,
        // which may be null.
        onResume(UnityActivity());
        getAnalyticsCenter().onResume();
        StorageCenter.onResume(UnityActivity());
        ShareCenter.onResume(UnityActivity());
    }

    public void onStart() {

    }

    public void onStop() {


    }

    public void onPause(Activity activity) {
        // A null activity is ignored, so pausing after the activity has been collected does
        // nothing.
        if (activity != null) {
            getAdCenter().onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        // Same null guard as onPause(Activity); only AdCenter is resumed here.
        if (activity != null) {
            getAdCenter().onResume(activity);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

}
