/*
 * Connects the SDK's short-link manager to a single delegate. initialize reads a deeplink base and
 * registers this object for payload results. buildShortDynamicLink and shareToMessenger turn a
 * ShortDynamicLinkBean into a short link through postDeeplinkAndShare, and the share path then
 * sends that link to one app with an ACTION_SEND intent. Payloads arriving in OnPayLoadResult go
 * into a static cache, so a delegate set later still gets the last one. Each step is logged as rum
 * through reportToRum, and every delegate call is skipped when no delegate is set.
 */
package com.caltanix.sdk.marketing.adjust.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.caltanix.sdk.shortlink.CGBuildShortLinkType;
import com.caltanix.sdk.shortlink.CGShortLinkManager;
import com.caltanix.sdk.shortlink.callback.ICGBuildShortLinkResultHandler;
import com.caltanix.sdk.shortlink.callback.ICGPayLoadResultHandler;
import com.caltanix.sdk.shortlink.config.CGSLAdjustConfig;
import com.caltanix.sdk.shortlink.config.CGShortLinkMonitorPayloadConfig;
import com.caltanix.sdk.typecollection.BiSingleEventName;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建短链：
 * -- 请求payload ---> requestPayload ---> getPayloadWithCache ---> OnPayLoadResult ---> OnRequestPayloadCallback 返回payload；
 *    未设置delegate时payload先缓存，setAdjustDeepLinkDelegate时再回调
 * -- Messenger分享 ---> shareToMessenger ---> postDeeplinkAndShare成功后判断是否安装Messenger，已安装则通过Intent分享，
 *    分享回调走 onActivityResult ---> OnShareToMessengerCallback；未安装直接 OnShareToMessengerCallback
 * -- 构建短链 ---> buildShortDynamicLink ---> postDeeplinkAndShare ---> 返回短链 OnBuildShortLinkCallback
 */
public class CGAdjustInnerPeresenter implements ICGPayLoadResultHandler, IDeeplinkmPresenter {

    /**
     * Package of the target app; shareToMessenger checks that it is installed before sending.
     */
    public final static String MESSENGER_PACKAGE_NAME = "com.facebook.orca";

    private static final String LOG_TAG = "CGAdjustInnerPeresenter";
    /**
     * Every message that reportToRum logs starts with this prefix.
     */
    public static final String ADJUST_DEEPLINK_QA = "[adjust_deeplink-QA]";
    /**
     * Static, so it is shared by all instances. OnPayLoadResult stores the Adjust-type payload
     * here even when the result carries an error. setAdjustDeepLinkDelegate replays a non-empty
     * value once and then sets it to null, which TextUtils.isEmpty treats as empty.
     */
    private static String payloadCache = "";
    /**
     * Stays empty unless the config has a "deeplink" key. While it is empty, no payload monitor is
     * registered, and postDeeplinkAndShare still passes the empty string as the config's base.
     */
    private String mDeeplink = "";
    /**
     * Set by initialize whatever the config held. Until then, requestPayload answers with an empty
     * payload without asking the manager.
     */
    private boolean ismoduleInitialized = false;

    public CGAdjustInnerPeresenter() {
    }

    @Override
    public boolean initialize(JSONObject adjustDeeplinkConfig) throws JSONException {
        reportToRum(adjustDeeplinkConfig.toString());
        if (adjustDeeplinkConfig.has("deeplink")) {
            mDeeplink = adjustDeeplinkConfig.getString("deeplink");
        }
        if (!TextUtils.isEmpty(mDeeplink)) {
            // The payload endpoint is the deeplink value with "/params" appended.
            String requestUrl = mDeeplink + "/params";
            CGShortLinkMonitorPayloadConfig config = new CGShortLinkMonitorPayloadConfig.Builder().type(CGBuildShortLinkType.CGBuildShortLinkTypeAdjust).requestUrl(requestUrl).build();
            // Registers this object as the handler, which is how OnPayLoadResult later receives
            // results.
            CGShortLinkManager.getInstance().setDelegateMonitorPayloadWithConfig(config, this);
            reportToRum(String.format("setDelegateMonitorPayloadWithConfig build PayloadConfig %s,payloadCache %s", config.toString(), payloadCache));
        }
        ismoduleInitialized = true;
        return true;
    }

    private void reportToRum(String log) {
        reportToRum(log, null, null);
    }

    private void reportToRum(String log, CGError error) {
        reportToRum(log, null, error);
    }

    /**
     * With an error, the level rises from d to e, the error's JSON is appended and its code is
     * attached. For example, log "x" with an error becomes "[adjust_deeplink-QA]x, error:"
     * followed by that JSON. Event params are attached only when non-empty.
     */
    private void reportToRum(String log, String eventParams, CGError error) {
        String finalLog = ADJUST_DEEPLINK_QA + log;
        CGLog.LogLevel logLevel = CGLog.LogLevel.d;
        CGNormalReportLog.Builder builder = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ADJUST_MODULE).logType(CGLog.LogType.rum);
        if (error != null) {
            finalLog = finalLog + ", error:" + error.toJsonString();
            logLevel = CGLog.LogLevel.e;
            builder.errorCode(error.getErrCode());
        }
        if (!TextUtils.isEmpty(eventParams)) {
            builder.eventParams(eventParams);
        }
        builder.logLevel(logLevel).logs(finalLog);
        LogUtil.terminal(builder.build());
    }


    /**
     * Single receiver for all results; replaced on each setAdjustDeepLinkDelegate call and may be
     * null.
     */
    private CGAdjustHelper.AdjustDeepLinkDelegate delegate;

    @Override
    public void buildShortDynamicLink(ShortDynamicLinkBean bean) {
        reportToRum("buildShortDynamicLink start");
        // A null bean is answered through OnShareToMessengerCallback with MissingRequiredParams,
        // and no link is built.
        if (bean == null){
            if (delegate != null){
                delegate.OnShareToMessengerCallback(CGError.MissingRequiredParams);
            }
            reportToRum("buildShortDynamicLink start fail，bean is null", CGError.MissingRequiredParams);
            return;
        }
        // Scene "normal" marks a plain build, while shareToMessenger sets "messenger".
        // postDeeplinkAndShare copies the scene into the link config.
        bean.setScene("normal");
        reportToRum(String.format("final build params %s", bean.toJsonString()));
        // Both outcomes reach the delegate through OnBuildShortLinkCallback, with the link or the
        // error given and null for the other.
        postDeeplinkAndShare(mDeeplink, bean, new ShareToMessageCallback() {
            @Override
            public void onShareToMessageSuccess(String shortLink) {
                reportToRum(String.format("buildShortDynamicLink onShareToMessageSuccess build shortLink %s", shortLink));
                if (delegate != null) {
                    delegate.OnBuildShortLinkCallback(shortLink, null);
                }
            }

            @Override
            public void onShareToMessageFail(CGError error) {
                reportToRum(String.format("buildShortDynamicLink onShareToMessageFail build bean %s", bean.toJsonString()), error);
                if (delegate != null) {
                    delegate.OnBuildShortLinkCallback(null, error);
                }
            }
        });
    }


    @Override
    public void setAdjustDeepLinkDelegate(CGAdjustHelper.AdjustDeepLinkDelegate delegate) {
        this.delegate = delegate;
        reportToRum("setAdjustDeepLinkDelegate success");
        // Replays a payload that arrived before any delegate was set, then clears the cache so the
        // next delegate does not get it again.
        if (this.delegate != null && !TextUtils.isEmpty(payloadCache)) {
            this.delegate.OnRequestPayloadCallback(payloadCache, null);
            payloadCache = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(LOG_TAG, "requestCode" + requestCode + "resultCode" + resultCode);
        // 997: request code of the Messenger share intent
        if (requestCode == 997) {
            //todo: no result callback
            reportToRum("OnShareToMessengerCallback type is unknown");
            if (delegate != null) {
                delegate.OnShareToMessengerCallback(null);
            }
        }
    }

    @Override
    public void requestPayload() {
        reportToRum(" start requestPayload");
        // Before initialize, the delegate is answered at once with an empty payload and the
        // manager is not asked.
        if (!ismoduleInitialized) {
            if (delegate != null) {
                delegate.OnRequestPayloadCallback("", null);
            }
            return;
        }
        // The answer comes back through OnPayLoadResult, not as a return value.
        CGShortLinkManager.getInstance().getPayloadWithCache(CGBuildShortLinkType.CGBuildShortLinkTypeAdjust);
    }

    @Override
    public void parseDelayDeeplinkPayload(Uri uri) {
        reportToRum(" start parseDelayDeeplinkPayload request ");
        CGShortLinkManager.getInstance().parseDelayDeeplinkPayload(uri);
    }

    @Override
    public void shareToMessenger(ShortDynamicLinkBean bean) {
        reportToRum(" start shareToMessenger request ");
        // A null bean here returns without a rum log, unlike in buildShortDynamicLink.
        if (bean == null){
            if (delegate != null){
                delegate.OnShareToMessengerCallback(CGError.MissingRequiredParams);
            }
            return;
        }
        bean.setScene("messenger");
        reportToRum(" shareToMessenger bean " + bean.toJsonString());
        postDeeplinkAndShare(mDeeplink, bean, new ShareToMessageCallback() {
            @Override
            public void onShareToMessageSuccess(String shortLink) {
                reportToRum(String.format("shareToMessenger onShareToMessageSuccess bean %s,shortLink:%s", bean.toJsonString(), shortLink));
                // The token is the last path segment of the link, so "host/s/Ab12" gives "Ab12".
                // Because split drops trailing empty strings, a link ending in "/" yields the
                // segment before it.
                String splitUrl[] = shortLink.split("/");
                String token = splitUrl[splitUrl.length - 1];
                // sender data
                JsonObject messengerData = new JsonObject();
                messengerData.addProperty("token", token);
                messengerData.addProperty("sender_id", ContextConstantUtils.getCurrentUser().getUid());
                // Null bean fields become empty strings, so the reported JSON always has all five
                // keys.
                messengerData.addProperty("campaign", bean.getCampaign() == null ? "" : bean.getCampaign());
                messengerData.addProperty("adgroup", bean.getAdgroup() == null ? "" : bean.getAdgroup());
                messengerData.addProperty("creative", bean.getCreative() == null ? "" : bean.getCreative());
                // redeem_shortLink is reported as soon as the link exists, before the install
                // check; share_shortlink follows only once the app is found installed.
                CGBi.getInstance().sdkInnerEventReport(BiSingleEventName.redeem_shortLink.name(), BiSingleEventName.redeem_shortLink, messengerData.toString());
                shareToMessenger(shortLink, MESSENGER_PACKAGE_NAME, token, delegate, bean);
            }

            @Override
            public void onShareToMessageFail(CGError error) {
                reportToRum(String.format("shareToMessenger onShareToMessageSuccess bean %s", bean.toJsonString()), error);
                if (delegate != null) {
                    delegate.OnShareToMessengerCallback(error);
                }
            }
        });
    }

    private void postDeeplinkAndShare(String deeplink, ShortDynamicLinkBean bean, ShareToMessageCallback callback) {
        reportToRum("postDeeplinkAndShare start request");
        String senderId = ContextConstantUtils.getCurrentUser().getUid();
        // Without a logged-in user's uid, the request is refused with UserNotLoggedIn before any
        // config is built.
        if (TextUtils.isEmpty(senderId)) {
            if (callback != null) {
                callback.onShareToMessageFail(CGError.UserNotLoggedIn);
            }
            reportToRum("postDeeplinkAndShare User Not Logged In", CGError.UserNotLoggedIn);
            return;
        }
        // Bean fields are combined with the app tag, data version, game id and the current uid to
        // form the link request.
        CGSLAdjustConfig config = new CGSLAdjustConfig.Builder(deeplink)
                .setAdgroup(bean.getAdgroup())
                .setCampaign(bean.getCampaign())
                .setCreative(bean.getCreative())
                .senderId(senderId)
                .setAppId(CGBi.getAppTag())
                .setDataVersion(CGBi.getDataVersion())
                .setPayload(bean.getPayload())
                .setScene(bean.getScene())
                .setGameId(ContextConstantUtils.getGameId())
                .setTrackerAndroid(bean.getTrackingCodeAndroid())
                .setTrackerIOS(bean.getTrackingCodeIOS())
                .build();
        StringBuilder stringBuilder = new StringBuilder();
        // The builder is handed to isAvailable, and when the config is rejected its text becomes
        // the error's extra.
        boolean isValid = config.isAvailable(stringBuilder);
        if (!isValid) {
            CGError error = CGError.MissingRequiredParams;
            error.setExtra(stringBuilder.toString());
            callback.onShareToMessageFail(error);
            return;
        }

        CGShortLinkManager.getInstance().buildShortLinkWithConfig(config, new ICGBuildShortLinkResultHandler() {
            @Override
            public void OnBuildShortLinkResult(CGError error, String shortLink) {
                // An error goes to the failure callback. A null error with an empty link calls
                // neither callback.
                if (error != null) {
                    callback.onShareToMessageFail(error);
                    return;
                }
                if (!TextUtils.isEmpty(shortLink)) {
                    reportToRum("postDeeplinkAndShare shortlink:" + shortLink);
                    if (callback != null) {
                        callback.onShareToMessageSuccess(shortLink);
                    }
                }
            }
        });

    }

    private void shareToMessenger(String shortLink, String packageName, String token, CGAdjustHelper.AdjustDeepLinkDelegate shareCallback, ShortDynamicLinkBean shortDynamicLinkBean) {
        // If the target app is not installed, the delegate gets AppNotInStalled and no intent is
        // built.
        boolean isContainPackName = SystemUtil.isAppInstall(packageName);
        if (!isContainPackName) {
            if (shareCallback != null) {
                shareCallback.OnShareToMessengerCallback(CGError.AppNotInStalled);
            }
            reportToRum("FailedTo isContainPackName is false,dont have messenger", CGError.AppNotInStalled);
            return;
        }
        Activity activity = ContextConstantUtils.getCurrentActivity();
        // sender data
        JsonObject messengerData = new JsonObject();
        messengerData.addProperty("token", token);
        messengerData.addProperty("sender_id", ContextConstantUtils.getCurrentUser().getUid());
        messengerData.addProperty("campaign", shortDynamicLinkBean.getCampaign() == null ? "" : shortDynamicLinkBean.getCampaign());
        messengerData.addProperty("adgroup", shortDynamicLinkBean.getAdgroup() == null ? "" : shortDynamicLinkBean.getAdgroup());
        messengerData.addProperty("creative", shortDynamicLinkBean.getCreative() == null ? "" : shortDynamicLinkBean.getCreative());
        // Reported before the intent is launched, so it is recorded even if the launch below
        // fails.
        CGBi.getInstance().sdkInnerEventReport(BiSingleEventName.share_shortlink.name(), BiSingleEventName.share_shortlink, messengerData.toString());
        reportToRum("shareToMessenger success");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shortLink);
        sendIntent.setType("text/plain");
        // A plain-text send intent restricted to one package, so only that app can handle it.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 设置需要跳转的 Messenger包名
        sendIntent.setPackage("com.facebook.orca");
        try {
            // Launched with 997 so that onActivityResult can match the return. Any exception here,
            // including one from a null current activity, becomes OpenAppFailed.
            activity.startActivityForResult(sendIntent, 997);
        } catch (Exception e) {
            if (shareCallback != null) {
                shareCallback.OnShareToMessengerCallback(CGError.OpenAppFailed);
            }
            reportToRum("startActivityForResult fail", CGError.OpenAppFailed);
        }
    }

    //=======================================function interface implement===============================
    @Override
    public void OnPayLoadResult(CGError error, String payload, CGBuildShortLinkType type) {
        // The payload is cached before the delegate check. With no delegate, it waits for
        // setAdjustDeepLinkDelegate; with one, it is delivered now and also stays cached.
        if (CGBuildShortLinkType.CGBuildShortLinkTypeAdjust == type) {
            payloadCache = payload;
            if (delegate == null) {
                return;
            }
            if (error != null) {
                reportToRum(
                        "Adjust OnPayLoadResult payload fail",
                        error
                );
                delegate.OnRequestPayloadCallback(null, error);
            } else {
                reportToRum(
                        "Adjust OnPayLoadResult payload" + payload
                );
                delegate.OnRequestPayloadCallback(payload, null);
            }
        }
        // VipMall payloads are neither cached nor sent to the delegate. A non-empty one is passed
        // by reflection to setVipMallPayload on the named manager class.
        if (CGBuildShortLinkType.CGBuildShortLinkTypeVipMall == type) {
            if (!TextUtils.isEmpty(payload)) {
                ReflectionUtils.invokeInstanceMethod(
                        "com.caltanix.sdk.account.vipmall.CGVipMallManager",
                        "setVipMallPayload",
                        new Class[]{String.class},
                        new Object[]{payload}
                );
                reportToRum(
                        "Adjust CGBuildShortLinkTypeVipMall payload" + payload
                );
            }
        }
    }

    /**
     * Internal bridge from postDeeplinkAndShare to its two callers, which map success and failure
     * onto different delegate callbacks.
     */
    interface ShareToMessageCallback {
        void onShareToMessageSuccess(String shortLink);

        void onShareToMessageFail(CGError error);
    }

}
