package com.caltanix.sdk.payment.googleiab;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.NetworkExtendedParameters;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.suiteproxy.CGSPrivacyDataManager;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {
    final static String LOG_TAG;

    private String GOOGLEPLAY_IAP_CALLBACK = "callback/googleplayiap/";

    private String mGooglePublisher;
    private String mPaymentAppId;

    private ConcurrentHashMap<String, Purchase> mUnfinishedProds;

    HashMap<Purchase, Integer> mResendCounter = new HashMap<>();
    AtomicInteger startHelperCount = new AtomicInteger(0);

    CGPayment mCGPayment;

    static BillingClient billingClient;

    /**
     * Reports a purchase to the payment server, retrying itself from both the error and
     * parse-failure paths. mResendCounter, keyed by the Purchase object, bounds this: the call
     * made when the stored count is already 3 only logs FailedToConnectPaymentServer and drops the
     * entry, so a purchase is sent at most three times per round.
     */
    private void sendRequestFromOutSide(final Purchase purchaseData, final GooglePlayIAPData iapData) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sendRequestFromOutSide:" + purchaseData.toString());

        int counter = 0;
        if (mResendCounter.get(purchaseData) != null) {
            counter = mResendCounter.get(purchaseData);
        }
        UserInfo userInfo = ContextConstantUtils.getCurrentUser();
        // Only the first product of the purchase is reported; a purchase with an empty product
        // list would throw here.
        String buyProductId = purchaseData.getProducts().get(0);
        CGError.PaymentError error = new CGError.PaymentError(purchaseData.getProducts().get(0), "");
        final String requestId = DeviceUtils.createUuid();
        int currentCount = counter;
        // The count is bumped before any early return, so a debiting purchase that returns below
        // still uses up one attempt.
        mResendCounter.put(purchaseData, currentCount + 1);

        String signature = purchaseData.getSignature();
        String signedData = purchaseData.getOriginalJson();

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sendRequestFromOutSide signedData:" + signedData);


        //check null
        if (!TextUtils.isEmpty(signedData)) {
            JsonObject signedJson = JsonParser.parseString(signedData).getAsJsonObject();
            if (signedJson.has("purchaseState")) {
                int purchaseState = signedJson.get("purchaseState").getAsInt();
                // purchase is still being debited, do not report it yet
                if (4 == purchaseState) {
                    CGError cgError = CGError.GoogleIabDebiting;
                    cgError.setPaymentError(error);
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.m)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .className(LOG_TAG)
                            .methodName("sendRequest")
                            .eTag("payment-server-to-sdk-callback-buy")
                            .errorCode(cgError.getErrCode())
                            .logs(String.format("Send request failed:%s ,current uid:%s", cgError.toJsonString(), (userInfo == null ? "null" : userInfo.getUid()))).build());
                    return;
                }
            }

        }

        // counter is the value read before the increment above, so attempts with counter 0, 1 and
        // 2 send a request and the fourth call stops here.
        if (counter == 3) {
            CGError cgError = CGError.FailedToConnectPaymentServer;
            cgError.setPaymentError(error);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .className(LOG_TAG)
                    .methodName("sendRequest")
                    .eTag("payment-server-to-sdk-callback-buy")
                    .errorCode(cgError.getErrCode())
                    .logs(String.format("Send request failed:%s ,current uid:%s", cgError.toJsonString(), (userInfo == null ? "null" : userInfo.getUid()))).build());


            if (mResendCounter != null) {
                mResendCounter.remove(purchaseData);
            }
            return;
        }

        String uid = purchaseData.getAccountIdentifiers().getObfuscatedAccountId();

        final HashMap<String, String> params = new HashMap<>();
        params.put("appid", mPaymentAppId);
        params.put("uid", TextUtils.isEmpty(uid) ? ContextConstantUtils.getCurrentUser().getUid() : uid);
        params.put("product_id", buyProductId);
        params.put("cg_request_id", requestId);
        params.put("signature", signature);
        params.put("signed_data", signedData);
        // google_publisher is sent only when configured, so the server sees no key rather than an
        // empty value.
        params.put("bi_data", createBaseDateToBiPayment(buyProductId, iapData).toString());
        if (!TextUtils.isEmpty(mGooglePublisher)) {
            params.put("google_publisher", mGooglePublisher);
        }
        params.put("service_name", "google-iab-request");
        params.put("amount", iapData.amount);
        params.put("currency_code", iapData.currencyCode);

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d).className(LOG_TAG).methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy")
                .logs("Buy sendRequest parameters = " + params.toString()).build());

        // GOOGLEPLAY_IAP_CALLBACK ends with "/", so the payment server URL is expected to end with
        // "/" as well.
        String uri = getPaymentServerUrl() + GOOGLEPLAY_IAP_CALLBACK;
        CGJsonRequest request = new CGJsonRequest(uri, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only status 1 counts as success; any other status or a null response is
                    // logged as UnsuccessfulPaymentResponsedata and is not retried.
                    if (response != null && response.getInt("status") == 1) {
                        JSONObject data = response.getJSONObject("data");
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d).className(LOG_TAG).methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy")
                                .eventParams(params.toString())
                                .currentState("success").logs("Request sent, try to consume purchase" + data.toString()).build());
                    } else {
                        CGError cgError = CGError.UnsuccessfulPaymentResponsedata;
                        cgError.setPaymentError(error);
                        if (response != null) {
                            cgError.setExtra(response.toString());
                        }
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.m).className(LOG_TAG).methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy")
                                .eventParams(params.toString())
                                .errorCode(cgError.getErrCode()).logs(String.format("Google iab Failed to send request from dd payment server ,response:%s--sku:%s--orderid:%s---through_cargo:%s --- uid:%s",
                                        (response == null ? "null" : response.toString()), purchaseData.getProducts().get(0), purchaseData.getOrderId(), "", (userInfo == null ? "null" : userInfo.getUid()))).build());
                    }
                } catch (JSONException e) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e).className(LOG_TAG).methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy")
                            .eventParams(params.toString()).logs("Send request failed, try to re-send").build());

                    e.printStackTrace();

                    // A malformed success body (missing status or data) is retried like a network
                    // error and counts against the same limit of three.
                    sendRequestFromOutSide(purchaseData, iapData);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    try {
                        String responseBody = new String(networkResponse.data, "UTF-8");
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.m)
                                .className(LOG_TAG)
                                .methodName("sendRequest")
                                .eTag("payment-server-to-sdk-callback-buy")
                                .eventParams(params.toString())
                                .logs(String.format("Send request failed, try to re-send\n, statusCode:%s, message:%s", error.networkResponse.statusCode, responseBody)).build());
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                } else {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.m)
                            .className(LOG_TAG)
                            .methodName("sendRequest")
                            .eTag("payment-server-to-sdk-callback-buy")
                            .eventParams(params.toString())
                            .logs(String.format("Send request failed, try to re-send\n, message:%s", error.toString())).build());
                }

                // The payment domain is rechecked before the retry so the next attempt can use a
                // different server URL.
                CGPayment.getInstance().retryCheckPaymentDomain();
                sendRequestFromOutSide(purchaseData, iapData);
            }
        });

        NetworkExtendedParameters extendedParameters = new NetworkExtendedParameters();
        extendedParameters.moduleName = CGBaseLogBean.PAYMENT_MODULE;
        request.setNetworkExtendedParameters(extendedParameters);
        // The auth header signs the final params map, so every parameter must be added before this
        // line.
        request.setAuth(EncryptionUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }

    /**
     * Sends the device country, device name and game language to the BI module by reflection, so
     * the call does nothing useful when that class is absent and payment still does not depend on
     * it.
     */
    private void sendSdkReportDot(String countryCode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("country_code", countryCode);
        jsonObject.addProperty("device", CGSPrivacyDataManager.getInstance().getDeviceName());
        jsonObject.addProperty("lang", LanguageResourceUtils.getGameLanguageCode());

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d).methodName("sendSdkReportDot").logs("[SDK-Report] country_code：" + countryCode).build());

        ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.bi.CGBi", "sdkReportDot", new Class[]{String.class, JsonObject.class}, new Object[]{"country_code", jsonObject});
    }

    /**
     * Builds a new BillingClient on the payment thread pool, releasing the old one first, and
     * connects it. With isForInit set, a failed setup is reported to the delegate as PAYINITFAIL
     * and a lost connection is retried up to three times.
     */
    final void startConnection(final boolean isForInit) {
        try {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startConnection:" + isForInit);
            mCGPayment.addThreadPool(new Runnable() {
                @Override
                public void run() {
                    // The client is static and shared by every helper instance, so the previous
                    // one is destroyed before being replaced to avoid leaving two connections
                    // open.
                    if (billingClient != null) {
                        final String countryCode = Locale.getDefault().getCountry();
                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startConnection:" + countryCode);
                        //清理之前资源
                        destroy();
                    }
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startConnection create Builder:" + isForInit);
                    // The client is bound to the current main activity, so this must run after an
                    // activity is available.
                    billingClient = BillingClient.newBuilder(ContextConstantUtils.getMainActivity())
                            .enablePendingPurchases()
                            .setListener(CGGoogleiabHelper.this)
                            .build();

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startConnection build:" + isForInit);
                    billingClient.startConnection(new BillingClientStateListener() {

                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "billingClient onBillingSetupFinished");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // A successful connection resets the retry budget so later
                                // disconnects get three new attempts.
                                startHelperCount.getAndSet(0);

                                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "connectedGoogleService success");
                            } else {
                                CGError cgError = CGError.GoogleIabConnectionFailed;
                                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum).subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logLevel(CGLog.LogLevel.e)
                                        .methodName("onBillingSetupFinished").className(LOG_TAG).eTag("payment-system-callback-init")
                                        .errorCode(cgError.getErrCode())
                                        .logs("[diandian error] google iab connect error:" + billingResult.toString()).build());

                                if (isForInit) {
                                    // The count is reset on failure too, so a later init call
                                    // starts with a full retry budget.
                                    startHelperCount.getAndSet(0);
                                    mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, cgError);
                                }
                            }
                        }


                        @Override
                        public void onBillingServiceDisconnected() {
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "connectedGoogleService onBillingServiceDisconnected, startHelperCount:" + startHelperCount.get() + ",isForInit:" + isForInit);
                            // Reconnects only during init and only while fewer than three retries
                            // have been made; after setup, a disconnect is logged and not retried
                            // here.
                            if (isForInit && startHelperCount.get() < 3) {
                                startHelperCount.getAndIncrement();
                                startConnection(isForInit);
                            }
                        }

                    });
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startConnection startConnection:" + isForInit);
                }
            });
        } catch (Exception e) {

            CGNormalReportLog.Builder builder = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum).subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logLevel(CGLog.LogLevel.e)
                    .methodName("connectedGoogleService").className(LOG_TAG).eTag("payment-system-callback-init");
            CGError cgError = CGError.GoogleIabConnectionFailed;
            builder.errorCode(cgError.getErrCode());
            builder.logs("[diandian error] google iab connect error:" + e.getMessage());

            LogUtil.terminal(builder.build());

            if (isForInit) {
                startHelperCount.getAndSet(0);
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, cgError);
            }
        }

    }

    /**
     * Rebuilds the map of owned purchases from both in-app and subscription queries. The map is
     * cleared first, and the two async results then fill it in whatever order they arrive, so it
     * is incomplete until both have answered.
     */
    private void updateUnfinishedDetails() {
        if (mUnfinishedProds == null) {
            mUnfinishedProds = new ConcurrentHashMap<>();
        } else {
            mUnfinishedProds.clear();
        }
        String[] types = {BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS};
        for (String type : types) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(type).build();
            // billingClient must already be built and connected; this method does not create or
            // connect it.
            billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    // A failed query leaves its product type missing from the map and does not
                    // retry.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    for (Purchase purchase : list) {
                        // Purchases are keyed by their first product id, so a later purchase of
                        // the same product replaces the earlier entry.
                        mUnfinishedProds.put(purchase.getProducts().get(0), purchase);
                    }
                }
            });
        }
    }


    /**
     * Overload that buys with no middle argument; synchronized so two buy calls on this helper
     * cannot run at the same time.
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public synchronized void buy(String productId, String extra) {
        buy(productId, null, extra);
    }

}
