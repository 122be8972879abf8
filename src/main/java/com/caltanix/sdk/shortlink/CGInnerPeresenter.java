/*
 * Builds short links through a signed network request and pulls deep-link payloads out of incoming
 * links, reporting both through caller-supplied handlers. setDelegateMonitorPayloadWithConfig
 * registers a handler and payload URL for each link type. onResume and parseDelayDeeplinkPayload
 * then read a link, branch on its cg_type query parameter to the Facebook, Firebase, Adjust,
 * mobile-native or path-code parsers, and clear the intent data once the link is taken. Codes,
 * links and payloads found along the way are kept in per-type maps, and a cached non-empty payload
 * is returned instead of being requested again. When only a code is known, the code is posted with
 * optional BI data to the payload URL, and the response's payload is cached and delivered.
 */
package com.caltanix.sdk.shortlink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.CGURLRequestUtils;
import com.caltanix.sdk.internal.NetworkExtendedParameters;
import com.caltanix.sdk.internal.URLRequestCallBack;
import com.caltanix.sdk.shortlink.callback.ICGBuildShortLinkResultHandler;
import com.caltanix.sdk.shortlink.callback.ICGPayLoadResultHandler;
import com.caltanix.sdk.shortlink.config.CGShortLinkBaseConfig;
import com.caltanix.sdk.shortlink.config.CGShortLinkMonitorPayloadConfig;
import com.caltanix.sdk.shortlink.mobile.SchemeParseStrategy;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为Peresenter接口进行实现
 * 用于实现短链的业务逻辑
 */
public class CGInnerPeresenter implements IPeresenter {
    /**
     * Key set to true through ContextConstantUtils.setNormalKV whenever a VIP-mall link or an
     * overseas web-shop link is handled; nothing in this class sets it back to false.
     */
    public static final String WEB_SHOP_PAYMENT_FLAG = "WEB_SHOP_PAYMENT_FLAG";
    private static final String ENCODING = "UTF-8";
    /**
     * Last non-empty request URL registered for any type; getDeeplinkParams uses it because a bare
     * path code carries no type until the server answers, and it returns early while this is still
     * empty.
     */
    private String requestPayloadUrl = "";
    /**
     * Handler per link type; the payload methods log and return without a callback when the type
     * has no entry here, while the stored code and link stay in place for a later registration.
     */
    private HashMap<CGBuildShortLinkType, ICGPayLoadResultHandler> handlerHashMap = new HashMap<>(4);
    /**
     * Last payload per type; a non-empty entry makes the getters answer at once without a request,
     * and each new code or link for a type removes the old entry first.
     */
    private ConcurrentHashMap<CGBuildShortLinkType, String> payloadHashMap = new ConcurrentHashMap<>(4);
    /**
     * Payload request URL per type, taken from the registering config; getPayloadWithNetWork
     * reports an error when the entry for its type is empty.
     */
    private ConcurrentHashMap<CGBuildShortLinkType, String> requestPayloadUrlHashMap = new ConcurrentHashMap<>(4);
    /**
     * Code per type taken from incoming links; the Adjust entry is stored as "" when its link had
     * no code parameter, which sends handlePayloadAdjust down the local-payload branch.
     */
    private ConcurrentHashMap<CGBuildShortLinkType, String> codeHashMap = new ConcurrentHashMap<>(4);
    /**
     * Only the Adjust link is stored here, so its payload query parameter can serve as a fallback
     * when no code exists or the network request fails.
     */
    private ConcurrentHashMap<CGBuildShortLinkType, Uri> uriHashMap = new ConcurrentHashMap<>(4);
    /**
     * Holds a SchemeParseStrategy for each of the two web-shop types once registered;
     * mobile_native links are passed to the matching entry, and onDestroy leaves this map intact.
     */
    private ConcurrentHashMap<CGBuildShortLinkType, ParseStrategy> parseStrategyMap = new ConcurrentHashMap<>();
    /**
     * Name of both the link query parameter and the response JSON field that carry the payload.
     */
    public static final String PAYLOAD = "payload";
    /**
     * Protected, so only the package or subclasses create instances; all state comes from the
     * field initializers above.
     */
    protected CGInnerPeresenter() {
    }

    /**
     * Registers the handler for config's type. Both web-shop types only get a SchemeParseStrategy
     * and return before the handler and URL maps are touched. Other types store the handler and
     * any request URL. A cached payload is then delivered at once with a null error. A Facebook or
     * Adjust code that arrived before registration is fetched now. For example, a Facebook link
     * parsed in onResume stores its code, but getPayloadWithType finds no handler; registering
     * afterwards with a URL triggers the request.
     */
    @Override
    public void setDelegateMonitorPayloadWithConfig(CGShortLinkMonitorPayloadConfig config, ICGPayLoadResultHandler handler) {
        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("setDelegateMonitorPayloadWithConfig")
                .logs(String.format("config:%s,handler is %b", config.toString(), handler != null))
                .build());
        CGBuildShortLinkType type = config.getType();
        // Web-shop links are handled entirely by the strategy, so these types never appear in
        // handlerHashMap and the payload getters ignore them.
        if (type == CGBuildShortLinkType.CGBuildShortLinkTypeWebShopCN || type == CGBuildShortLinkType.CGBuildShortLinkTypeWebShop) {
            parseStrategyMap.put(type, new SchemeParseStrategy(handler,config));
            return;
        }
        handlerHashMap.put(type, handler);
        String requestUrl = config.getRequestUrl();
        if (!TextUtils.isEmpty(requestUrl)) {
            // 获取 payload的url
            requestPayloadUrlHashMap.put(type, requestUrl);
            // Each registration with a URL overwrites the shared field, so the last one wins for
            // getDeeplinkParams.
            requestPayloadUrl = requestUrl;
        }

        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .methodName("setDelegateMonitorPayloadWithConfig")
                .logs(String.format("%s is %b", type.name(), handlerHashMap.containsKey(type)))
                .build()
        );

        // 本地缓存是否存在
        if (payloadHashMap.containsKey(type) && !TextUtils.isEmpty(payloadHashMap.get(type))) {
            // 缓存pay load
            if (handler != null) {
                // The handler is optional here; with a null handler the cached payload is left for
                // getPayloadWithCache.
                handler.OnPayLoadResult(null, payloadHashMap.get(type), type);
            }
            return;
        }
        // Both a code and a URL are required, so the request cannot reach getPayloadWithNetWork's
        // missing-URL error from this path.
        if ((type == CGBuildShortLinkType.CGBuildShortLinkTypeFacebook || type == CGBuildShortLinkType.CGBuildShortLinkTypeAdjust)
                && !TextUtils.isEmpty(codeHashMap.get(type))
                && !TextUtils.isEmpty(requestPayloadUrlHashMap.get(type))
        ) {
            getPayloadWithNetWork(type, handler);
        }
    }

    /**
     * isAvailable writes the names of missing fields into errorKey; that text becomes the extra of
     * MissingRequiredParams, and no request is sent.
     */
    @Override
    public void buildShortLinkWithConfig(CGShortLinkBaseConfig config, ICGBuildShortLinkResultHandler handler) {
        StringBuilder errorKey = new StringBuilder();
        if (!config.isAvailable(errorKey)) {
            CGError error = CGError.MissingRequiredParams;
            error.setExtra(errorKey.toString());
            handler.OnBuildShortLinkResult(error, null);
            return;
        }

        // The config's JSON is flattened to string values by transformJsonToMap before it is sent.
        requestBuildShortLink(config.getRequestUrl(), transformJsonToMap(config.mJsonObject), handler);
    }

    /**
     * Adds BI data, signs the final parameters, and sends a JSON request with a 20-second timeout.
     * A response goes to ParseData; a transport error reports FailedToConnectToAccountServer with
     * the Volley message as extra and an empty link.
     */
    private void requestBuildShortLink(String url, final Map<String, String> paramsMap, final ICGBuildShortLinkResultHandler handler) {
        String biProperties = getBiBaseDataProperties("");
        if (!TextUtils.isEmpty(biProperties)) {
            // bi_data is added before makeSignatureV3 runs at the signing step, so the signature
            // covers it; adding it after signing would send parameters that the signature does not
            // match.
            paramsMap.put("bi_data", biProperties);
        }
        LogUtil.terminal(LogUtil.LogType.d,
                null,
                CGShortLinkManager.LOG_TAG,
                String.format("BuildShortLink Request URL: %s \n Request parameters: %s", url, paramsMap)
        );
        CGJsonRequest request = new CGJsonRequest(url, paramsMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ParseData(response, paramsMap, handler);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                CGError cgError = CGError.FailedToConnectToAccountServer;
                cgError.setExtra(volleyError.getLocalizedMessage());
                handler.OnBuildShortLinkResult(cgError, "");
            }
        });
        NetworkExtendedParameters parameters = new NetworkExtendedParameters();
        parameters.moduleName = CGBaseLogBean.TOOLS_MODULE;
        request.setNetworkExtendedParameters(parameters);
        request.setAuth(EncryptionUtils.makeSignatureV3(paramsMap));
        // 20000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // NetworkUtils.add queues the request; the listeners above run when it completes.
        NetworkUtils.add(request);

    }

    /**
     * 获取短链结果处理
     */
    public void ParseData(JSONObject obj, final Map<String, String> paramsMap, final ICGBuildShortLinkResultHandler handler) {
        // Status 1 means success and data.shortlink is returned; for example
        // {"status":1,"data":{"shortlink":"s"}} calls the handler with (null, "s"). Status 9 maps
        // to IpStateLocked, and any other status goes through CGError.fromCode. A missing status,
        // data or shortlink throws JSONException and reports FailedToParseAccountResponse.
        try {
            int status = obj.getInt("status");
            if (status == 1) {
                JSONObject data = obj.getJSONObject("data");
                String shortUrl = data.getString("shortlink");
                // The handler runs before the success log, so a handler that throws skips the log
                // and falls to no catch here, since only JSONException is caught.
                handler.OnBuildShortLinkResult(null, shortUrl);
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("ParseData")
                        .eTag("Success")
                        .eventParams(paramsMap.toString())
                        .logs("requestBuildShortLink success:" + shortUrl)
                        .build());
            } else {
                CGError error;
                // Status 9 is named explicitly instead of being left to fromCode; both branches
                // report an empty link.
                if (status == 9) {
                    // IpStateLocked IP地址加锁
                    error = CGError.IpStateLocked;
                    handler.OnBuildShortLinkResult(error, "");
                } else {
                    error = CGError.fromCode(status);
                    handler.OnBuildShortLinkResult(error, "");

                }
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("ParseData")
                        .eTag("Success")
                        .errorCode(error.getErrCode())
                        .eventParams(paramsMap.toString())
                        .logs("requestBuildShortLink error:" + error.toJsonString())
                        .build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception message is kept as the error extra so the handler can see which field
            // failed to parse.
            CGError cgError = CGError.FailedToParseAccountResponse;
            cgError.setExtra(e.getLocalizedMessage());
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("ParseData")
                    .eTag("Success")
                    .errorCode(cgError.getErrCode())
                    .eventParams(paramsMap.toString())
                    .logs("requestBuildShortLink error:" + cgError.toJsonString())
                    .build());
            handler.OnBuildShortLinkResult(cgError, "");
        }
    }

    /**
     * Needs a registered handler. A cached non-empty payload is returned first. After that only
     * Facebook goes on: with a stored code the payload is fetched, and without one the handler
     * gets an empty payload. Other types with an empty cache get no callback at all.
     */
    @Override
    public void getPayloadWithType(final CGBuildShortLinkType type) {

        ICGPayLoadResultHandler h = null;
        if (handlerHashMap.containsKey(type)) {
            h = handlerHashMap.get(type);
        }
        if (h == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .errorCode(CGError.CGParamsError.getErrCode())
                    .methodName("getPayloadWithType")
                    .logs("getPayloadWithType Handler is null:" + type.name())
                    .build());
            return;
        }

        // The cache short-circuit means a second call for the same code costs no request.
        if (payloadHashMap.containsKey(type) && !TextUtils.isEmpty(payloadHashMap.get(type))) {
            h.OnPayLoadResult(null, payloadHashMap.get(type), type);
            return;
        }
        String code = codeHashMap.get(type);

        // 活跃判定
        if (CGBuildShortLinkType.CGBuildShortLinkTypeFacebook == type) {
            // The code was stored by ParseFbPayload; its presence is logged as the active check
            // before fetching.
            if (!TextUtils.isEmpty(code)) {
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, "facebook")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("get_payload")
                        .logs("Is Active get_payload:code= " + code)
                        .build());
                getPayloadWithNetWork(type, h);
                return;
            } else {
                // An empty string rather than an error tells the handler that no Facebook link is
                // pending.
                h.OnPayLoadResult(null, "", type);
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, "facebook")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("get_payload")
                        .logs("Is Active get_payload:code= null")
                        .build());
            }
        }
    }

    /**
     * 获取缓存的payload
     */
    @Override
    public void getPayloadWithCache(CGBuildShortLinkType type) {
        // Only reads the cache and never sends a request; a missing or empty entry is reported as
        // "" with a null error, and a missing handler gives no callback.
        ICGPayLoadResultHandler h = null;
        if (handlerHashMap.containsKey(type)) {
            h = handlerHashMap.get(type);
        }
        if (h == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .errorCode(CGError.CGParamsError.getErrCode())
                    .methodName("getPayloadWithCache")
                    .logs("getPayloadWithCache handler is null:" + type.name())
                    .build());
            return;
        }

        // 本地缓存是否存在
        String payload = payloadHashMap.containsKey(type) && !TextUtils.isEmpty(payloadHashMap.get(type)) ? payloadHashMap.get(type) : "";
        h.OnPayLoadResult(null, payload, type);
    }

    // 处理 adjust deeplink
    private void handlePayloadAdjust() {

        // Runs after ParseAdjustPayload has stored the code and link and removed the old payload.
        // Without a code the payload comes straight from the link's query and is cached and
        // delivered only when non-empty. With a code it is fetched through getPayloadWithNetWork.
        // Without a handler nothing is delivered, but the stored code and link let
        // setDelegateMonitorPayloadWithConfig fetch later.
        CGBuildShortLinkType type = CGBuildShortLinkType.CGBuildShortLinkTypeAdjust;
        ICGPayLoadResultHandler h = null;
        if (handlerHashMap.containsKey(type)) {
            h = handlerHashMap.get(type);
        }
        if (h == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .errorCode(CGError.CGParamsError.getErrCode())
                    .methodName("handlePayloadAdjust")
                    .logs("handlePayloadAdjust Handler is null:CGBuildShortLinkTypeAdjust")
                    .build()
            );

            return;
        }

        String code = codeHashMap.get(type);
        // An empty code covers both a link without a code parameter and the "" that
        // ParseAdjustPayload stores for it.
        if (TextUtils.isEmpty(code)) {
            Uri uriAdjust;
            try {
                uriAdjust = uriHashMap.get(type);
                if (uriAdjust != null) {
                    // getEncodingParams returns "" rather than null, so the emptiness check below
                    // covers a missing payload too.
                    String payload = getEncodingParams(uriAdjust,PAYLOAD);
                    if (!TextUtils.isEmpty(payload)) {
                        payloadHashMap.put(type, payload);
                        h.OnPayLoadResult(null, payload, type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .errorCode(CGError.CGParamsError.getErrCode())
                        .methodName("handlePayloadAdjust")
                        .logs("CGBuildShortLinkTypeAdjust  uriAdjust.getQueryParameter(payload) error " + e.getMessage())
                        .build()
                );
            }

            // Logged whether or not a payload was found, and the method returns so the network
            // path is never taken without a code.
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, "adjust")
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("adjust_get_payload")
                    .logs("adjust Is Active get_payload:code is error：" + code)
                    .build());
            return;
        }
        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, "adjust")
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("handlePayloadAdjust")
                .logs("adjust Is Active get_payload:code= " + code)
                .build());
        // getPayloadWithNetWork reads the same code from codeHashMap again and posts it.
        getPayloadWithNetWork(type, h);
    }

    /**
     * VIP-mall links reuse the Adjust handler but report their result under the VipMall type. The
     * payment flag is set only after a handler is found. With a code the request is handed to
     * CGVipMallShortLinkPresenter using the Adjust payload URL. Without one the link's payload
     * parameter is delivered as is, which may be "". Nothing is cached in this class for VIP mall.
     */
    private void handlePayloadVipMall(String code, Uri uriAdjust) {
        CGBuildShortLinkType type = CGBuildShortLinkType.CGBuildShortLinkTypeAdjust;
        ICGPayLoadResultHandler h = null;
        if (handlerHashMap.containsKey(type)) {
            h = handlerHashMap.get(type);
        }
        if (h == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .errorCode(CGError.CGParamsError.getErrCode())
                    .methodName("handlePayloadVipMall")
                    .logs("handlePayloadVipMall handler is null:CGBuildShortLinkTypeAdjust")
                    .build()
            );


            return;
        }

        ContextConstantUtils.setNormalKV(WEB_SHOP_PAYMENT_FLAG, true);
        if (!TextUtils.isEmpty(code)) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, "adjust")
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("handlePayloadVipMall")
                    .logs("handlePayloadVipMall Is Active get_payload:code= " + code)
                    .build());
            // The VIP-mall request borrows the URL registered for the Adjust type, which may be
            // null when Adjust registered without one.
            String requestPayloadUrl = requestPayloadUrlHashMap.get(type);
            // 处理vipMall请求
            CGVipMallShortLinkPresenter.getInstance().requestPayload(code
                    ,requestPayloadUrl
                    ,uriAdjust
                    ,CGBuildShortLinkType.CGBuildShortLinkTypeVipMall
                    ,h);
            return;
        }


        try {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, "adjust")
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("handlePayloadVipMall")
                    .logs("handlePayloadVipMall Is Active get_payload:code is error：" + code)
                    .build());
            if (uriAdjust != null) {
                // This callback runs even when the payload is "", unlike the Adjust path, which
                // drops empty payloads.
                h.OnPayLoadResult(null, getEncodingParams(uriAdjust,PAYLOAD), CGBuildShortLinkType.CGBuildShortLinkTypeVipMall);

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .errorCode(CGError.CGParamsError.getErrCode())
                    .methodName("handlePayloadVipMall")
                    .logs("handlePayloadVipMall  uriAdjust.getQueryParameter(payload) error " + e.getMessage())
                    .build()
            );
        }

    }

    /**
     * A missing URL reports FacebookGetPayloadFailed whatever the type. Otherwise the code is
     * posted with type=app and optional BI data, and success goes to ParseResponseCodeTOPayload.
     * On failure Adjust falls back to the payload in its stored link, delivered only if non-empty.
     * Other types receive the error and a null payload.
     */
    private void getPayloadWithNetWork(final CGBuildShortLinkType type, final ICGPayLoadResultHandler h) {
        String requestPayloadUrl = requestPayloadUrlHashMap.get(type);
        final String code = codeHashMap.get(type);
        // getPayloadWithType checks only the code, so this is where a Facebook link seen before a
        // URL was registered ends up.
        if (TextUtils.isEmpty(requestPayloadUrl)) {
            CGError error = CGError.FacebookGetPayloadFailed;
            error.setExtra("get wrong requestUrl from fpcs config!");
            h.OnPayLoadResult(error, "", type);
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("getPayloadWithFb")
                    .logs(error.toJsonString())
                    .build());
            return;
        }

        // A fresh map per request; the callbacks log this same map as event parameters.
        final Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("type", "app");
        String biProperties = getBiBaseDataProperties("");
        if (!TextUtils.isEmpty(biProperties)) {
            params.put("bi_data", biProperties);
        }
        LogUtil.terminal(LogUtil.LogType.d,
                null,
                CGShortLinkManager.LOG_TAG,
                String.format("Request URL: %s \n Request parameters: %s", requestPayloadUrl, params)
        );
        // The callbacks capture type and h, so a result reaches the handler registered when the
        // request started, even if the maps change meanwhile.
        CGURLRequestUtils.CGJsonRequest(requestPayloadUrl, params, new URLRequestCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ParseResponseCodeTOPayload(response, params, type, h);
            }

            @Override
            public void onFail(CGError errorMsg) {
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("getPayloadWithFb")
                        .logs("uriAdjust.getQueryParameter(payload) onFail " + errorMsg.toJsonString())
                        .build()
                );

                // Adjust links can carry the payload themselves, so a failed request still yields
                // a result when the link has one.
                if (type == CGBuildShortLinkType.CGBuildShortLinkTypeAdjust) {
                    Uri uriAdjust;
                    try {
                        uriAdjust = uriHashMap.get(type);
                        if (uriAdjust != null) {
                            String payload = getEncodingParams(uriAdjust,PAYLOAD);
                            if (!TextUtils.isEmpty(payload)) {
                                payloadHashMap.put(type, payload);
                                h.OnPayLoadResult(null, payload, type);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("getPayloadWithFb")
                                .logs("CGBuildShortLinkTypeAdjust  uriAdjust.getQueryParameter(payload) error " + e.getMessage())
                                .build()
                        );
                    }
                }

                // Adjust never receives the error; when its link has no payload it gets no
                // callback.
                if (type != CGBuildShortLinkType.CGBuildShortLinkTypeAdjust) {
                    h.OnPayLoadResult(errorMsg, null, type);
                }
            }
        });
    }

    /**
     * 解析网络返回的payload
     */
    public void ParseResponseCodeTOPayload(JSONObject obj, Map<String, String> paramsMap, CGBuildShortLinkType type, ICGPayLoadResultHandler h) {
        // For example {"param":{"payload":"abc"}} caches and delivers "abc". A missing param, a
        // missing field or an empty value removes the cached entry instead. Non-Adjust handlers
        // then get "", and Adjust gets no callback.
        String payload = null;
        JSONObject param = obj.optJSONObject("param");
        if (param != null && param.has(PAYLOAD)) {
            payload = param.optString(PAYLOAD);
        }

        if (!TextUtils.isEmpty(payload)) {
            payloadHashMap.put(type, payload);
            h.OnPayLoadResult(null, payload, type);
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("ParseResponseCodeTOPayload")
                    .eTag("Success")
                    .eventParams(paramsMap.toString())
                    .logs("ParseResponseCodeTOPayload success:payload= " + payload)
                    .build()
            );
        } else {
            // Removing the entry keeps a stale payload from an older code from being served by the
            // getters.
            payloadHashMap.remove(type);

            if (type != CGBuildShortLinkType.CGBuildShortLinkTypeAdjust) {
                h.OnPayLoadResult(null, "", type);

            }
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, "facebook")
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("get_payload")
                    .eTag("onSuccess")
                    .eventParams(paramsMap.toString())
                    .logs("get image short link error: payload is null")
                    .build());
        }
    }

    /**
     * 通过策略模式对处理延迟深链中的逻辑
     */
    @Override
    public void parseDelayDeeplinkPayload(Uri uriInfo) {
        // Handles only cg_type adjust and mobile_native; other values and links without cg_type
        // are logged and ignored. A current activity is required because its intent data is
        // cleared. For mobile_native, webshop_cn_login selects WebShopCN, and webshop_login
        // selects WebShop and sets the payment flag outside China. The strategy registered for
        // that type then parses the link.
        try {
            if (uriInfo == null) {
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("parse_url")
                        .logs("parseDelayDeeplinkPayload uri is null")
                        .build()
                );
                return;
            }
            Activity activity = ContextConstantUtils.getCurrentActivity();
            if (activity == null) {
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("parse_url")
                        .logs("parseDelayDeeplinkPayload activity or Intent is null")
                        .build());
                return;
            }
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("parse_url")
                    .logs("parseDelayDeeplinkPayload uri：" + uriInfo)
                    .build()
            );

            Intent intent = activity.getIntent();
            // getQueryParameter may return null; calling equals on the constant keeps a missing
            // cg_type from throwing.
            if (ADJUST_TYPE.equals(uriInfo.getQueryParameter("cg_type"))) {
                ParseAdjustPayload(uriInfo, intent);
            }
            else if (MOBILE_NATIVE_TYPE.equals(uriInfo.getQueryParameter("cg_type"))) {
                // The current intent's data is cleared before the strategy runs, so a later
                // onResume does not read that data again.
                intent.setData(null);
                CGBuildShortLinkType type = null;
                // The China web-shop action is checked first; a link carries one action value, so
                // at most one type is chosen.
                if (actionIsWebShop(uriInfo)) {
                    type = CGBuildShortLinkType.CGBuildShortLinkTypeWebShopCN;
                }else if (actionIsWebShopByAction("webshop_login",uriInfo)) {
                    type = CGBuildShortLinkType.CGBuildShortLinkTypeWebShop;
                    // The payment flag is set only for the overseas web-shop type and only outside
                    // China.
                    if (!ContextConstantUtils.IS_CHINA) {
                        ContextConstantUtils.setNormalKV(WEB_SHOP_PAYMENT_FLAG, true);
                    }
                }

                // With no matching action, or no strategy registered for the type, the link is
                // dropped silently.
                if (type != null) {
                    ParseStrategy strategy = parseStrategyMap.get(type);
                    if (strategy != null) {
                        strategy.ParseSchemePayload(uriInfo);
                    }
                }

            }

        } catch (Exception e) {
            // Any exception from parsing or a strategy is logged here, so a bad link never reaches
            // the caller.
            e.printStackTrace();
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG,
                    CGBaseLogBean.TOOLS_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("ParseDelayDeeplinkPayload")
                    .eTag("error")
                    .logs("Parse Delay Deeplink Payload error: " + e.getMessage())
                    .build()
            );
        }
    }


    /**
     * Same routing as the mobile_native branch of parseDelayDeeplinkPayload, but the type comes
     * from getCGBuildShortLinkType and the caller has already cleared the intent data.
     */
    private void parseSchemePayloadMobile(Uri uri) {
        if (uri == null) {
            return;
        }
        CGBuildShortLinkType type = getCGBuildShortLinkType(uri);

        if (type != null) {
            if (!ContextConstantUtils.IS_CHINA) {
                if (CGBuildShortLinkType.CGBuildShortLinkTypeWebShop.equals(type)) {
                    ContextConstantUtils.setNormalKV(WEB_SHOP_PAYMENT_FLAG, true);
                }
            }
            ParseStrategy strategy = parseStrategyMap.get(type);
            if (strategy != null) {
                strategy.ParseSchemePayload(uri);
            }
        }

    }

    /**
     * Android's getQueryParameterNames throws for opaque URIs such as mailto:x; the catch turns
     * that into false so callers can use this as a plain test.
     */
    public static boolean containsParameter(Uri uri, String key) {
        if (uri == null || key == null) {
            return false;
        }
        try {
            // The set holds only parameter names, so a parameter with an empty value still counts
            // as present.
            Set<String> queryParams = uri.getQueryParameterNames();
            return queryParams.contains(key);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reads the link from the current activity's intent, or from the target_url inside an
     * al_applink_data extras bundle when the intent has no data. It then branches: fbshare,
     * firebase, adjust and mobile_native go to their parsers, and any other cg_type goes to
     * ParsePayload. Without cg_type, a link with fbclid goes to the Facebook parser and anything
     * else to ParsePayload.
     */
    @Override
    public void onResume() {
        Activity currentActivity = ContextConstantUtils.getCurrentActivity();
        if (currentActivity == null || currentActivity.getIntent() == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("parse_url")
                    .logs("activity or Intent is null")
                    .build());
            return;
        }
        Intent intent = currentActivity.getIntent();

        Uri uri = intent.getData();
        if (uri == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("al_applink_data")
                    .logs("uri is null ，get al_applink_data extra ")
                    .build()
            );

            // 解析al_applink_data 的格式
            try {
                // The app-link bundle is tried only when getData is null; an exception while
                // reading it is logged and the method continues with whatever uri holds.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Bundle alApplinkData = bundle.getBundle("al_applink_data");
                    if (alApplinkData != null) {
                        String targetUrl = alApplinkData.getString("target_url");
                        if (!TextUtils.isEmpty(targetUrl)) {
                            uri = Uri.parse(targetUrl);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("al_applink_data")
                        .logs("al_applink_data extra Exception：" + e.toString())
                        .build()
                );
            }
        }


        // uri stays null when neither the intent data nor target_url yielded a link, and then
        // nothing is parsed.
        if (uri != null) {
            try {
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("parse_url")
                        .logs("get url:" + uri)
                        .build()
                );
                // containsParameter guards the switch, because a switch on a null string throws
                // NullPointerException.
                if (containsParameter(uri, "cg_type")) {
                    switch (uri.getQueryParameter("cg_type")) {
                        case FB_SHARE_TYPE:
                            ParseFbPayload(uri, intent);
                            break;
                        case FIREBASE_TYPE:
                            ParseFirebasePayload(uri, intent);
                            break;
                        case ADJUST_TYPE:
                            ParseAdjustPayload(uri, intent);
                            break;
                        case MOBILE_NATIVE_TYPE:
                            // Intent data is cleared before the strategy runs, as in
                            // parseDelayDeeplinkPayload.
                            intent.setData(null);
                            parseSchemePayloadMobile(uri);
                            break;
                        // Any unrecognised cg_type value falls back to reading a code from the
                        // path.
                        default:
                            ParsePayload(uri, intent);
                    }


                } else {
                    if (containsParameter(uri, "fbclid")) {
                        String fbUrl = uri.toString();
                        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("parse_url")
                                .logs("fbclid get url:" + fbUrl)
                                .build()
                        );
                        // 把fb 带的参数fblcid 干掉，路径末尾带code，和 fbcid 参数一起时， Uri getPath()和getQueryParameter()获取不到 code，
                        String[] separte = fbUrl.split("\\?");
                        Uri fbUri = Uri.parse(separte[0]);
                        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("parse_url")
                                .logs("fbclid get uri:" + fbUri)
                                .build()
                        );
                        // The stripped link has no cg_type, so ParseFbPayload takes the code from
                        // the last path segment.
                        ParseFbPayload(fbUri, intent);
                    } else {
                        ParsePayload(uri, intent);
                    }
                }
            } catch (Exception e) {
                // Any exception from the parsers that escapes their own handling is logged here at
                // debug level and the resume goes on.
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("applink_cg_type")
                        .logs("applink_cg_type extra Exception：" + e.toString())
                        .build()
                );
            }

        }

    }


    /**
     * 处理firebase的链接
     */
    private void ParseFirebasePayload(Uri uri, Intent intent) {
        // The link must carry cg_type firebase, a lowercase-letter code and a non-empty sender_id.
        // The BI attribution event is sent next, then the payload query parameter is cached and
        // delivered. An empty payload returns without caching. The handler is optional because the
        // cached payload is still available to getPayloadWithCache.
        CGBuildShortLinkType type = CGBuildShortLinkType.CGBuildShortLinkTypeFirebase;
        ICGPayLoadResultHandler h = null;
        if (handlerHashMap.containsKey(type)) {
            h = handlerHashMap.get(type);
        }
        if (uri != null) {
            if (FIREBASE_TYPE
                    .equals(uri.getQueryParameter("cg_type"))) {
                // 清空intent 数据
                intent.setData(null);
                // The intent data is cleared before validation, so even a link that fails the
                // checks below is not read again.
                String code = uri.getQueryParameter("code");
                String sender_id = uri.getQueryParameter("sender_id");
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("requestPayload_fail")
                        .logs(String.format("requestPayload: code %s,sender_id:%s", code, sender_id))
                        .build()
                );
                // isCode rejects null, empty and anything other than lowercase letters, so a code
                // like "ab12" stops here.
                if (isCode(code) && !TextUtils.isEmpty(sender_id)) {
                    // Attribution is sent before the payload check, so it happens even when the
                    // link carries no payload.
                    sendEventFromShortlink(sender_id, code);
                    String payload = getEncodingParams(uri,PAYLOAD);
                    if (TextUtils.isEmpty(payload)) {
                        return;
                    }
                    // Cached before the handler check so that a handler registered later gets the
                    // payload from setDelegateMonitorPayloadWithConfig.
                    payloadHashMap.put(type, payload);
                    LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("requestPayload_success")
                            .logs("requestPayload: firebase analysis payload is " + payload)
                            .build()
                    );
                    if (h != null) {
                        h.OnPayLoadResult(null, payload, type);
                    }

                } else {
                    LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("requestPayload_fail")
                            .logs("requestPayload: code or senderId dismatch. link:" + uri)
                            .build()
                    );


                }

            }
        }
    }


    /**
     * 通过/获取path
     */
    private void ParsePayload(Uri uri, Intent intent) {

        // For example /abc becomes abc and passes isCode. /abc/def becomes abc/def and is rejected
        // because '/' is not a lowercase letter. A null or empty path stays as is and also fails
        // isCode.
        String path = uri.getPath();
        // 处理斜杠
        if (!TextUtils.isEmpty(path)) {
            // substring(1) removes the leading slash that getPath returns for hierarchical links.
            path = path.substring(1);
        }
        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("ParsePayload")
                .logs("ParsePayload path is " + path)
                .build()
        );
        if (!isCode(path)) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("ParseFbPayload")
                    .logs("ParseFbPayload code Mismatch: uri" + uri)
                    .build()
            );
            return;
        }
        // The intent is passed along so its data is cleared only after the server answers.
        getDeeplinkParams(path, intent);
    }

    /**
     * Posts a bare code to the shared payload URL and learns the link type from the response's
     * type field. For example {"type":"fbshare","param":{"payload":"p"}} stores the code under
     * Facebook and caches and delivers p.
     * {"type":"adjust","param":{"action":"vip_mall_login","payload":"p"}} sets the payment flag
     * and gives p to the Adjust handler as VipMall, storing neither code nor payload.
     */
    private void getDeeplinkParams(final String code, final Intent payloadIntent) {
        if (TextUtils.isEmpty(requestPayloadUrl)) {
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .logs("requestPayloadUrl is empty")
                    .build());
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("type", "app");
        String biProperties = getBiBaseDataProperties("");
        if (!TextUtils.isEmpty(biProperties)) {
            params.put("bi_data", biProperties);
        }
        LogUtil.terminal(LogUtil.LogType.d,
                null,
                CGShortLinkManager.LOG_TAG,
                String.format("Request URL: %s \n Request parameters: %s", requestPayloadUrl, params)
        );
        CGURLRequestUtils.CGJsonRequest(requestPayloadUrl, params, new URLRequestCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.terminal(LogUtil.LogType.d,
                        null,
                        CGShortLinkManager.LOG_TAG,
                        String.format("getDeeplinkParams: %s", response)
                );
                // optString returns "" when type is missing, which fromString maps to null, so
                // unknown types skip all the caching below.
                String typeName = response.optString("type");
                JSONObject param = response.optJSONObject("param");
                String action = null;
                if (param != null && param.has("action")) {
                    action = param.optString("action");
                }
                CGBuildShortLinkType type = fromString(typeName);
                // VIP-mall answers leave the Adjust code and cache untouched, so an earlier Adjust
                // payload is kept.
                if (type != null && !"vip_mall_login".equals(action)) {
                    payloadHashMap.remove(type);
                    codeHashMap.put(type, code);
                }
                // The intent data is cleared only on success; after onFail it keeps its data.
                payloadIntent.setData(null);
                if (type != null) {
                    String payload = null;
                    if (param != null && param.has(PAYLOAD)) {
                        payload = param.optString(PAYLOAD);
                    }
                    if (!TextUtils.isEmpty(payload)) {
                        // A missing handler means nothing is delivered and, for non-VIP types,
                        // nothing is cached either, since the put is inside the handler branch.
                        ICGPayLoadResultHandler h = handlerHashMap.get(type);
                        if (h != null) {
                            if (CGBuildShortLinkType.CGBuildShortLinkTypeAdjust.equals(type)
                                    && "vip_mall_login".equals(action)) {
                                ContextConstantUtils.setNormalKV(WEB_SHOP_PAYMENT_FLAG, true);
                                h.OnPayLoadResult(null, payload, CGBuildShortLinkType.CGBuildShortLinkTypeVipMall);
                            } else {
                                payloadHashMap.put(type, payload);
                                h.OnPayLoadResult(null, payload, type);
                            }
                        }
                        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("get_payload_from_network")
                                .eTag("onSuccess")
                                .eventParams(params.toString())
                                .logs(String.format("get_payload_from_network success:payload = %s,type=%s", payload, type))
                                .build());
                    } else {
                        // An empty payload drops any cached entry; the handler is not called.
                        payloadHashMap.remove(type);
                        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, "facebook")
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("get_payload_from_network")
                                .eTag("onSuccess")
                                .eventParams(params.toString())
                                .logs("get image short link error: payload is null")
                                .build());
                    }
                }
            }

            @Override
            public void onFail(CGError errorMsg) {
                // A failed request only logs; no handler is told.
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("get_payload_from_network")
                        .logs("uriAdjust.getQueryParameter(payload) onFail " + errorMsg.toJsonString())
                        .build()
                );
            }
        });
    }

    /**
     * 处理是facebook的链接
     */
    private void ParseFbPayload(Uri uri, Intent intent) {
        try {
            if (uri != null) {
                String fbUrl = uri.toString();
                if (!TextUtils.isEmpty(fbUrl)) {
                    // Splitting the string by hand avoids getPath and getQueryParameter, which the
                    // onResume note says lose the code when fbclid is present.
                    String[] separte = fbUrl.split("\\?");
                    String referpath = separte[0];
                    String path = null;
                    String[] pathLabs = referpath.split("/");
                    if (FB_SHARE_TYPE.equals(uri.getQueryParameter("cg_type"))) {
                        path = uri.getQueryParameter("code");
                    } else if (pathLabs.length == 4 && (SCHEME_HOST.equals(uri.getHost()))) {
                        path = pathLabs[pathLabs.length - 1];
                    }

                    LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("fbshare")
                            .logs("path is " + path)
                            .build()
                    );
                    // A null or non-lowercase code returns before any state or intent changes.
                    if (!isCode(path)) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("ParseFbPayload")
                                .logs("code Mismatch: uri" + uri)
                                .build()
                        );
                        return;
                    }
                    // 清空之前的payload
                    payloadHashMap.remove(CGBuildShortLinkType.CGBuildShortLinkTypeFacebook);
                    // 放入新的code
                    codeHashMap.put(CGBuildShortLinkType.CGBuildShortLinkTypeFacebook, path);
                    // 清空intent 数据
                    intent.setData(null);
                    // Removing al_applink_data keeps onResume from rebuilding the same link from
                    // the extras once the data is gone.
                    if (intent.getExtras() != null) {
                        intent.removeExtra("al_applink_data");
                    }

                    // Runs the payload lookup through getPayloadWithType, which needs a registered
                    // handler and fetches because the cache was just cleared.
                    getPayloadWithType(CGBuildShortLinkType.CGBuildShortLinkTypeFacebook);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("ParseFbPayload")
                    .eTag("error")
                    .logs("get image short link error: " + e.getMessage())
                    .build());
        }

    }

    /**
     * 处理adjust的链接 处理vipmall链接
     */
    private void ParseAdjustPayload(Uri uri, Intent intent) {
        // VIP-mall links skip the Adjust helper and the BI attribution and go to
        // handlePayloadVipMall. Any other link stores its code, or "" when absent, and the link
        // itself. It then drops the cached Adjust payload and runs handlePayloadAdjust. Exceptions
        // at any step are logged and end the method.
        if (uri != null) {
            try {
                // The action is read twice, here and below; both reads use the same link and give
                // the same answer.
                if (!actionIsVipMall(uri)) {
                    appWillOpenUrl(uri);
                    sendEventFromShortLinkAdjust(uri);
                }
                String link = uri.toString();
                if (!TextUtils.isEmpty(link)) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("adjust_deeplink")
                            .logs("url is " + link)
                            .build()
                    );

                    // The code is read before the intent is cleared; clearing changes only the
                    // intent, not uri.
                    String code = uri.getQueryParameter("code");
                    // 清空intent 数据
                    if (intent != null) {
                        intent.setData(null);
                    }
                    if (actionIsVipMall(uri)) {
                        handlePayloadVipMall(code,uri);
                    }else {
                        // Storing "" instead of null keeps the entry present, and
                        // handlePayloadAdjust treats it as no code.
                        codeHashMap.put(CGBuildShortLinkType.CGBuildShortLinkTypeAdjust, TextUtils.isEmpty(code) ?  "" : code);
                        uriHashMap.put(CGBuildShortLinkType.CGBuildShortLinkTypeAdjust, uri);
                        // Removing the old payload before handlePayloadAdjust makes the getters
                        // wait for this link's result instead of returning the previous one.
                        payloadHashMap.remove(CGBuildShortLinkType.CGBuildShortLinkTypeAdjust);
                        handlePayloadAdjust();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("ParseAdjustPayload")
                        .eTag("error")
                        .logs("ParseAdjustPayload error: " + e.getMessage())
                        .build());
            }
        }
    }


    /*
     * 销毁实例
     */
    @Override
    public void onDestroy() {

        // Clears handlers, codes, payloads, URLs and stored links. The strategy map and the shared
        // requestPayloadUrl field are kept, so handlers must be registered again before payloads
        // are delivered.
        LogUtil.terminal(new CGNormalReportLog.Builder(CGShortLinkManager.LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .methodName("setDelegateMonitorPayloadWithConfig")
                .logs(String.format("onDestroy"))
                .build()
        );
        if (handlerHashMap != null) {
            handlerHashMap.clear();
        }
        if (payloadHashMap != null) {
            payloadHashMap.clear();
        }

        if (codeHashMap != null) {
            codeHashMap.clear();
        }

        if (requestPayloadUrlHashMap != null) {
            requestPayloadUrlHashMap.clear();
        }

        if (uriHashMap != null) {
            uriHashMap.clear();
        }
    }


    /**
     * JsonObject转为Map
     */
    public Map<String, String> transformJsonToMap(JsonObject jsonObject) {
        // Each value goes through getAsString, e.g. {"a":1,"b":"x"} gives a→"1", b→"x". Gson
        // throws for nested objects, arrays and JSON null, so the config must hold flat primitive
        // values. A null input returns null.
        if (null == jsonObject) {
            return null;
        }
        int size = jsonObject.size();
        HashMap<String, String> map = new HashMap<>(size);
        for (String key : jsonObject.keySet()) {
            String value = jsonObject.get(key).getAsString();
            map.put(key, value);
        }
        return map;
    }


    /**
     * 字符串转为 CGBuildShortLinkType
     * @param typeName 待转为 CGBuildShortLinkType 的字符串
     */
    public static CGBuildShortLinkType fromString(String typeName) {
        // typeName must not be null, since a switch on null throws NullPointerException. Only
        // adjust, fbshare and firebase map to types; mobile_native and unknown names return null.
        switch (typeName) {
            case ADJUST_TYPE:
                return CGBuildShortLinkType.CGBuildShortLinkTypeAdjust;

            case FB_SHARE_TYPE:
                return CGBuildShortLinkType.CGBuildShortLinkTypeFacebook;
            case FIREBASE_TYPE:
                return CGBuildShortLinkType.CGBuildShortLinkTypeFirebase;
            default:
                return null;
        }
    }

    /**
     * Values of the cg_type query parameter that select a parser in onResume and the server's type
     * field in fromString.
     */
    private static final String FIREBASE_TYPE = "firebase";
    private static final String FB_SHARE_TYPE = "fbshare";
    private static final String MOBILE_NATIVE_TYPE = "mobile_native";
    /**
     * Host a path-style Facebook link must have for ParseFbPayload to take its last path segment
     * as the code.
     */
    public static final String SCHEME_HOST = "game.sdkvendor.example";

    private static final String ADJUST_TYPE = "adjust";

    /*
     * 验证字符串，仅限小写字母
     */
    private boolean isCode(String code) {
        // matches requires the whole string to fit [a-z]*, so "abc" passes and "Abc", "ab1" or
        // "a-b" fail. The empty check is needed because the pattern alone would accept "".
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        return Pattern.compile("[a-z]*").matcher(code).matches();
    }

    /**
     * 解码url
     */
    private String decodeUrl(String url) {

        // Returns "" for empty input and when decoding fails.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String result = "";
        try {
            url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            // '+' is escaped to %2B first so the decoder keeps it instead of turning it into a
            // space; for example a+b%20c decodes to a+b c.
            result = java.net.URLDecoder.decode(url.replaceAll("\\+", "%2B"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            return result;
        }
        return result;
    }

    /**
     * firebase短链解析后，
     * 调用 installedFromShortLink
     * loginFromShortLink
     */
    private void sendEventFromShortlink(String sender_id, String token) {

        // Both values are required; without either, no attribution event is sent and nothing is
        // stored.
        if (TextUtils.isEmpty(sender_id) || TextUtils.isEmpty(token)) {
            return;
        }

        HashMap<String, String> attribution = new HashMap<>();
        attribution.put("sender_id", sender_id);
        attribution.put("token", token);

        Object cgbiInstance = null;
        try {
            // The BI class is reached by reflection; if no instance is returned, both BI calls are
            // skipped, but the values are still saved locally.
            cgbiInstance = ReflectionUtils.invokeStaticMethod("com.caltanix.sdk.bi.CGBi", "getInstance", null);
            if (cgbiInstance != null) {
                ReflectionUtils.invokeInstanceMethod(cgbiInstance, "installedFromShortLink", new Class[]{HashMap.class}, attribution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 保存到本地
        LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "CONTEXT_UTILS_SENDER_ID", sender_id);
        // Storing the token is the second half of the pair; both keys are saved and later wiped
        // together.
        LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "CONTEXT_UTILS_TOKEN", token);

        // With a logged-in user the login event is also sent with receiver_id and new_user "0",
        // and the stored pair is wiped; without one the pair stays in local storage.
        if (!TextUtils.isEmpty(ContextConstantUtils.getCurrentUser().getUid())) {
            attribution.put("receiver_id", ContextConstantUtils.getCurrentUser().getUid());
            attribution.put("new_user", "0");
            if (cgbiInstance != null) {
                try {
                    ReflectionUtils.invokeInstanceMethod(cgbiInstance, "loginFromShortLink", new Class[]{HashMap.class}, attribution);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The wipe does not depend on the login call succeeding, since its exception is only
            // printed.
            LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), "CONTEXT_UTILS_SENDER_ID");
            LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), "CONTEXT_UTILS_TOKEN");
        }
    }

    private void appWillOpenUrl(Uri uri) {
        // Passes the link to the Adjust helper by reflection; any failure, including the helper
        // class being absent, is printed and ignored.
        try {
            ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.adjust.CGAdjustHelper",
                    "appWillOpenUrl",
                    new Class[]{Uri.class},
                    new Object[]{uri});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getEncodingParams(Uri uri, String key) {
        // Opaque links are rejected because Android's getQueryParameter throws on them; an empty
        // key is also rejected.
        if (uri == null || key == null || key.isEmpty() || uri.isOpaque()) {
           return "";
        }
        // getQueryParameter already decodes once, so urlDecode below applies a second decoding:
        // payload=%2526 gives "%26" here and "&" after it, and a '+' left in the value becomes a
        // space.
        String param = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        return urlDecode(param);
    }

    public static String urlDecode(String encodedUrl)  {
        // Returns "" for empty input and for malformed escapes such as %zz, which make URLDecoder
        // throw IllegalArgumentException.
        try {
            if (TextUtils.isEmpty(encodedUrl)) {
                return "";
            }
            return URLDecoder.decode(encodedUrl, ENCODING);
        } catch (Exception e) {
            return "";
        }
    }

    private boolean actionIsVipMall(Uri uri) {
        if (uri == null) {
            return false;
        }
        // A missing action gives null, which equals on the constant treats as no match.
        String action = uri.getQueryParameter("action");
        return "vip_mall_login".equals(action);
    }

    private boolean actionIsWebShop(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            // The try turns a throw from an opaque link into false.
            String action = uri.getQueryParameter("action");
            return "webshop_cn_login".equals(action);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean actionIsWebShopByAction(String action, Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            String actionInner = uri.getQueryParameter("action");
            // action is expected to be non-null; a missing query action returns null, and
            // action.equals(null) is false.
            return  action.equals(actionInner);
        } catch (Exception e) {
            return false;
        }
    }

    private CGBuildShortLinkType getCGBuildShortLinkType(Uri uri) {
        // Checks the China action first; any other action, or none, gives null, and the caller
        // then does nothing.
        if (actionIsWebShopByAction("webshop_cn_login",uri)) {
            return CGBuildShortLinkType.CGBuildShortLinkTypeWebShopCN;
        }else if (actionIsWebShopByAction("webshop_login",uri)) {
            return CGBuildShortLinkType.CGBuildShortLinkTypeWebShop;
        }else {
            return null;
        }
    }

    private void sendEventFromShortLinkAdjust(Uri uri) {
        if (uri == null) {
            return;
        }
        // Unlike the Firebase path, the code and sender_id here come through getEncodingParams and
        // are decoded twice.
        String token = getEncodingParams(uri,"code");
        String sender_id = getEncodingParams(uri,"sender_id");
        // parseJsonObject returns null unless both sender_id and code are present, so nothing is
        // reported or saved for a link missing either.
        JsonObject jsonObject = parseJsonObject(uri);
        if (jsonObject == null) {
            return;
        }
        try {
            ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.bi.CGBi",
                    "installedFromShortLinkInner",
                    new Class[]{String.class},
                    jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 保存到本地
        LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "CONTEXT_UTILS_SENDER_ID", sender_id);
        // Saved even when the reflective BI call failed; the pair is wiped below only if a user is
        // logged in.
        LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "CONTEXT_UTILS_TOKEN", token);

        // The login event reuses the install JSON with receiver_id and new_user "0" added.
        if (!TextUtils.isEmpty(ContextConstantUtils.getCurrentUser().getUid())) {
            jsonObject.addProperty("receiver_id", ContextConstantUtils.getCurrentUser().getUid());
            jsonObject.addProperty("new_user", "0");
            try {
                ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.bi.CGBi",
                        "loginFromShortLinkInner",
                        new Class[]{String.class},
                        jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), "CONTEXT_UTILS_SENDER_ID");
            LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), "CONTEXT_UTILS_TOKEN");
        }
    }

    private JsonObject parseJsonObject(Uri uri) {
        if (uri == null) {
            return null;
        }
        // getEncodingParams never returns null, so missing scene, campaign, creative or adgroup
        // are added as "". For example ?code=abc&sender_id=7 gives
        // {"scene":"","adgroup":"","campaign":"","creative":"","sender_id":"7","token":"abc"}.
        String scene = getEncodingParams(uri,"scene");
        String campaign =  getEncodingParams(uri,"campaign");
        String creative =  getEncodingParams(uri,"creative");
        String adgroup =  getEncodingParams(uri,"adgroup");
        String token =  getEncodingParams(uri,"code");
        String sender_id =  getEncodingParams(uri,"sender_id");

        // After this check both values are non-empty, so the later conditional adds always run.
        if (TextUtils.isEmpty(sender_id) || TextUtils.isEmpty(token)) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene",scene == null ? "" : scene );
        jsonObject.addProperty("adgroup",adgroup == null ? "" : adgroup);
        jsonObject.addProperty("campaign",campaign == null ? "" : campaign);
        jsonObject.addProperty("creative",creative == null ? "" : creative);
        if (!TextUtils.isEmpty(sender_id)) {
            jsonObject.addProperty("sender_id", sender_id);
        }
        if (!TextUtils.isEmpty(token)) {
            jsonObject.addProperty("token", token);
        }
        return jsonObject;
    }


    /**
     * Returns null when the BI class or method is missing or the reflective call throws; callers
     * check for empty before adding bi_data. Every caller here passes "".
     */
    public static String getBiBaseDataProperties(String url) {
        String data = null;
        try {
            data = (String) ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.bi.CGBi",
                    "getBiBaseDataProperties",
                    new Class[]{String.class},
                    url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
