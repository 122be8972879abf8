package com.caltanix.sdk.marketing.adjust;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.OnAdidReadListener;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.marketing.adjust.deeplink.CGAdjustInnerPeresenter;
import com.caltanix.sdk.marketing.adjust.deeplink.IDeeplinkmPresenter;
import com.caltanix.sdk.marketing.adjust.deeplink.ShortDynamicLinkBean;
import com.caltanix.sdk.shortlink.CGShortLinkManager;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import org.json.JSONObject;

/**
 * The Adjust marketing helper (adapter "adjust"): starts Adjust, gives its device id (kept as
 * FP_MARKETING_ADJUST_ID), hands opened links to it, and offers the Adjust deep-link jobs of
 * CGAdjustInnerPeresenter (payloads, short links, Messenger share). On resume it lets the
 * short-link manager read the link the app was opened with.
 */
public class CGAdjustHelper extends BaseMarketingHelper {
    private static final String LOG_TAG = "CGAdjustHelper";
    private static final String ADJUST_ID_KEY = "FP_MARKETING_ADJUST_ID";
    private static final CGAdjustHelper instance = new CGAdjustHelper();
    private final IDeeplinkmPresenter deeplinkPresenter = new CGAdjustInnerPeresenter();

    public interface RequestADIDCallback {
        void onRequestADID(String adid);
    }

    public interface AdjustDeepLinkDelegate {
        void OnShareToMessengerCallback(CGError error);

        void OnBuildShortLinkCallback(String shortLink, CGError error);

        void OnRequestPayloadCallback(String payload, CGError error);
    }

    private CGAdjustHelper() {
    }

    public static CGAdjustHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Both values come from the adjust config block. A missing "environment" means production,
        // and a missing "app_token" is passed on as "".
        Adjust.initSdk(new AdjustConfig(ContextConstantUtils.getCurrentContext(), config.optString("app_token"),
                config.optString("environment", AdjustConfig.ENVIRONMENT_PRODUCTION)));
        deeplinkPresenter.initialize(config);
        // This is set before the id request below, so the module counts as started even if no id
        // ever arrives.
        moduleInitialized = true;
        // With no callback, this call only stores the Adjust id for later use.
        requestAdjustId(null);
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ADJUST_MODULE)
                .logLevel(CGLog.LogLevel.d).logs("adjust initialized").build());
    }

    /** The Adjust device id comes to callback (on the main thread) and is kept for the privacy data. */
    public void requestAdjustId(final RequestADIDCallback callback) {
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                // An empty or null id is never saved, so an id stored earlier is kept. The
                // callback still gets the id, even when it is empty or null.
                if (!TextUtils.isEmpty(adid)) {
                    LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), ADJUST_ID_KEY, adid);
                }
                if (callback != null) {
                    callback.onRequestADID(adid);
                }
            }
        });
    }

    public void appWillOpenUrl(Uri uri) {
        // The link is processed with the current context, not the active one.
        Adjust.processDeeplink(new AdjustDeeplink(uri), ContextConstantUtils.getCurrentContext());
    }

    public void setAdjustDeepLinkDelegate(AdjustDeepLinkDelegate delegate) {
        deeplinkPresenter.setAdjustDeepLinkDelegate(delegate);
    }

    public void requestPayload() {
        deeplinkPresenter.requestPayload();
    }

    public void buildShortDynamicLink(ShortDynamicLinkBean bean) {
        deeplinkPresenter.buildShortDynamicLink(bean);
    }

    public void shareToMessenger(ShortDynamicLinkBean bean) {
        deeplinkPresenter.shareToMessenger(bean);
    }

    /** A deferred deep link (from the install's attribution) is read like an opened one. */
    public void parseDelayDeeplinkPayload(Uri uri) {
        deeplinkPresenter.parseDelayDeeplinkPayload(uri);
    }

    @Override
    public void onResume() {
        // Only the short-link manager hears about resume; the deep-link presenter does not.
        CGShortLinkManager.getInstance().onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        deeplinkPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
