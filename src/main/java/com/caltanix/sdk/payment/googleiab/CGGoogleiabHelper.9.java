package com.caltanix.sdk.payment.googleiab;
import android.text.TextUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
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
import com.caltanix.sdk.payment.ListUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {
    static final String LOG_TAG;
    private String mPaymentAppId;
    CGPayment mCGPayment;
    ConcurrentHashMap<String, ProductDetails> mSkuDetails;
    static BillingClient billingClient;

    private String mRequestId;

    private String GOOGLEPLAY_POINTS_CALLBACK = "callback/google_points/";

    private List<String> mProductIdsFormGame = null;
    private List<String> mNonConsumpProductIdsFormGame = null;

    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void setNonConsumpProductIds(List<String> productIds) {
        if (mNonConsumpProductIdsFormGame != null) {
            mNonConsumpProductIdsFormGame.clear();
            mNonConsumpProductIdsFormGame = null;
        }

        mNonConsumpProductIdsFormGame=productIds;
    }


    HashMap<Purchase,Integer> mResendCounter = new HashMap<>();

    AtomicInteger startHelperCount = new AtomicInteger(0);
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void startHelper(List<String> productIds) {
            // The log records the count before the guard, so repeated calls show up even when they
            // return early.
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                    CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("startHelperCount")
                    .logs("startHelperCount："+startHelperCount)
                    .build());
            // Only one start may be in progress. Each early failure below resets the count to 0 so
            // the game can call again. A start that gets past these checks leaves the count at 1,
            // and every later call returns here.
            if (startHelperCount.get()> 0 ){
                return;
            }
            startHelperCount.incrementAndGet();
            if (mCGPayment == null) {
                mCGPayment = CGPayment.getInstance();
            }
            // Empty strings are removed first, so a list holding only empty ids fails the same way
            // as a null or empty list.
            ListUtils.removeEmptyStrings(productIds);
            if(productIds==null||productIds.isEmpty()){
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.GoogleBillingProductListIsNullFormGame);
                startHelperCount.getAndSet(0);
                return;
            }
            // The ids are stored before the network and login checks. A start that fails on those
            // checks still replaces the ids from the previous call.
            mProductIdsFormGame = productIds;
            if (!SystemUtil.isNetworkConnected()) {
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.FailToConnectInternet);
                startHelperCount.getAndSet(0);
                return;
            }
            UserInfo user = ContextConstantUtils.getCurrentUser();
            if (user == null) {
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.InitGoogleIabFailedUnLogin);
                startHelperCount.getAndSet(0);
                return;
            }

            // The map is created anew on every start that passes the checks, so details from an
            // earlier start are dropped. The capacity is productIds.size() + 1, for example 5 ids
            // give 6.
            mSkuDetails = new ConcurrentHashMap<>(productIds.size()+1);

            // requestSKUDetails is only called directly when the shared static client is ready.
            // Otherwise connectGoogleService(true) runs first.
            if (billingClient == null || !billingClient.isReady()) {
                connectGoogleService(true);
            } else {
                requestSKUDetails();
            }
    }

    /**
     * Subscriptions are checked before one-time products. false is passed to both checks.
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void tryCompleteUnFinishPayWithHands() {
        checkOngoingPurchases(BillingClient.ProductType.SUBS, false);
        checkOngoingPurchases(BillingClient.ProductType.INAPP, false);
    }

    /**
     * Verifies a purchase that Google Play still holds for googleProductId by posting its signed
     * data to the payment server, retrying up to three times. The result always goes to the
     * CGPayment delegate as success or PURCHASEFAIL. The method is synchronized, but the retries
     * run again from the Volley callbacks and take the lock anew.
     */
    public synchronized void setThroughCargoForOngoingPurchases(String googleProductId, String providerInfo, String throughCargo) {

        com.android.billingclient.api.Purchase matchedPurchase = getUnfinishedDetails(googleProductId);

        String clickId = getClickId(googleProductId);
        CGPayment.PaymentClickType type = CGPayment.PaymentClickType.normal;

        CGError.PaymentError paymentError = new CGError.PaymentError(googleProductId, throughCargo);

        UserInfo currentUser = ContextConstantUtils.getCurrentUser();

        // A new request id is made on every call, retries included, so each attempt is logged
        // under its own id.
        mRequestId = DeviceUtils.createUuid();

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                CGBaseLogBean.PAYMENT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.m)
                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                .methodName("setThroughCargoForOngoingPurchases")
                .logs(String.format("setThroughCargoForOngoingPurchases-Purchase purchase:%s", matchedPurchase))
                .build());

        if (matchedPurchase == null) {
            CGError errorData = CGError.PurchaseInValidProductIdError;
            errorData.setPaymentError(paymentError);
            String event = "payment_buy_fail";
            sendProcessParams(event, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, errorData);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                    CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .methodName("setThroughCargoForOngoingPurchases")
                    .errorCode(errorData.getErrCode())
                    .logs(String.format("setThroughCargoForOngoingPurchases-type:%s, productId:%s, throughCargo:%s, providerId:%s, serverId:%s, clickId:%s, clickType:%s, mRequestId:%s, cgError:%s", event, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, errorData.toJsonString()))
                    .build());
            mCGPayment.sendResultToDelegateWithFpid(ContextConstantUtils.getUserId(), CGPayment.ResultType.PURCHASEFAIL, errorData);
        } else {
            // The resend count is keyed by the Purchase object itself, so it is shared only
            // between calls where getUnfinishedDetails returns an equal Purchase. Both retry paths
            // below call this method again and add one here.
            int counter = mResendCounter.containsKey(matchedPurchase) ? mResendCounter.get(matchedPurchase) : 0;
            mResendCounter.put(matchedPurchase, counter + 1);

            String signature = matchedPurchase.getSignature();
            String signedData = matchedPurchase.getOriginalJson();

            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "setThroughCargoForOngoingPurchases signedData:" + signedData);
            if (!TextUtils.isEmpty(signedData)) {
                JsonObject signedDataJson = JsonParser.parseString(signedData).getAsJsonObject();
                if (signedDataJson.has("purchaseState")) {
                    // A purchaseState of 4 in the signed JSON is reported as GoogleIabDebiting.
                    // The method stops here without sending a server request or counting this call
                    // as a resend.
                    if (4 == signedDataJson.get("purchaseState").getAsInt()) {
                        CGError errorData2 = CGError.GoogleIabDebiting;
                        errorData2.setPaymentError(paymentError);
                        String event2 = "payment_buy_fail";
                        sendProcessParams(event2, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, errorData2);
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                                CGBaseLogBean.PAYMENT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.m)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                .methodName("setThroughCargoForOngoingPurchases")
                                .errorCode(errorData2.getErrCode())
                                .logs(String.format("setThroughCargoForOngoingPurchases-type:%s, productId:%s, throughCargo:%s, providerId:%s, serverId:%s, clickId:%s, clickType:%s, mRequestId:%s, cgError:%s", event2, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, errorData2.toJsonString()))
                                .build());
                        mCGPayment.sendResultToDelegateWithFpid(ContextConstantUtils.getUserId(), CGPayment.ResultType.PURCHASEFAIL, errorData2);
                        return;
                    }
                }
            }

            // give up after three resend attempts
            if (counter == 3) {
                CGError errorData3 = CGError.FailedToConnectPaymentServer;
                errorData3.setPaymentError(paymentError);
                String event3 = "payment_buy_fail";
                sendProcessParams(event3, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, errorData3);
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                        CGBaseLogBean.PAYMENT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .methodName("setThroughCargoForOngoingPurchases")
                        .errorCode(errorData3.getErrCode())
                        .logs(String.format("setThroughCargoForOngoingPurchases-type:%s, productId:%s, throughCargo:%s, providerId:%s, serverId:%s, clickId:%s, clickType:%s, mRequestId:%s, cgError:%s", event3, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, errorData3.toJsonString()))
                        .build());
                // Removing the entry resets the count, so a later call for the same purchase gets
                // three fresh attempts. mResendCounter is assigned where declared and never set to
                // null in this class, so only the containsKey check can skip the removal.
                if (mResendCounter != null && mResendCounter.containsKey(matchedPurchase)) {
                    mResendCounter.remove(matchedPurchase);
                }
                mCGPayment.sendResultToDelegateWithFpid(ContextConstantUtils.getUserId(), CGPayment.ResultType.PURCHASEFAIL, errorData3);
            } else {
                String event4 = "payment_verification_start";
                sendProcessParams(event4, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, null);
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                        CGBaseLogBean.PAYMENT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .methodName("setThroughCargoForOngoingPurchases")
                        .logs(String.format("setThroughCargoForOngoingPurchases-type:%s, productId:%s, throughCargo:%s, providerId:%s, serverId:%s, clickId:%s, clickType:%s, mRequestId:%s, cgError:%s", event4, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, null))
                        .build());

                HashMap<String, String> params = new HashMap<>();
                final String serviceName = "google-point-iab-request";
                params.put("service_name", serviceName);

                params.put("appid", mPaymentAppId);
                params.put("uid", ContextConstantUtils.getUserId());
                params.put("signature", signature);
                params.put("signed_data", signedData);
                params.put("product_id", googleProductId);
                // bi_data is built with a null second argument.
                params.put("bi_data", createBaseDateToBiPayment(googleProductId, null).toString());
                params.put("through_cargo", throughCargo);
                params.put("appservid", providerInfo);
                params.put("cg_request_id", mRequestId);
                // backend_ensure and the rest of params are signed together by makeSignatureV3.
                // Any parameter added after line 362 would not be covered by the auth signature.
                params.put("backend_ensure", "true");

                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                        CGBaseLogBean.PAYMENT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .methodName("setThroughCargoForOngoingPurchases")
                        .logs("setThroughCargoForOngoingPurchases-Buy sendRequest parameters = " + params)
                        .build());
                String url = getPaymentServerUrl() + GOOGLEPLAY_POINTS_CALLBACK;
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            // These CGError values are shared instances, and setPaymentError or
                            // setExtra change them in place. Any later use of the same constant
                            // sees the payment error and extra from this call.
                            CGError errorData = CGError.UnsuccessfulPaymentResponsedata;
                            errorData.setPaymentError(paymentError);
                            errorData.setExtra("response is null");
                            String event = "payment_buy_fail";
                            sendProcessParams(event, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, errorData);
                            // This branch uses sendResultToDelegate without the fpid, unlike every
                            // other failure in this method.
                            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, errorData);
                            return;
                        }

                        try {
                            paymentError.setOriginalResponse(response.toString());
                            JSONObject data = response.optJSONObject("data");

                            String providerOrderId;
                            if (data != null) {
                                providerOrderId = data.optString("provider_order_id");
                                if (!TextUtils.isEmpty(providerOrderId)) {
                                    // A non-empty provider_order_id replaces mRequestId. The
                                    // success and failure events below then carry the provider's
                                    // order id instead of the uuid sent as cg_request_id.
                                    // mRequestId is a field, so a newer call to this method can
                                    // also change it.
                                    mRequestId = providerOrderId;
                                }
                            } else {
                                providerOrderId = "";
                            }

                            // The local pending purchase for this product is cleared before the
                            // status is checked, so success and failure both clear it. The error
                            // listener does the same before it retries.
                            cleanLocalPurchaseingObject(googleProductId);

                            if (response.getInt("status") == 1) {
                                String event = "payment_verification_success";
                                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                                        CGBaseLogBean.PAYMENT_MODULE)
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.m)
                                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                        .methodName("setThroughCargoForOngoingPurchases")
                                        .logs(String.format("setThroughCargoForOngoingPurchases-type:%s, productId:%s, throughCargo:%s, providerId:%s, serverId:%s, clickId:%s, clickType:%s, mRequestId:%s, cgError:%s", event, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, null))
                                        .build());
                                sendProcessParams(event, googleProductId, throughCargo, providerOrderId, "", clickId, type, mRequestId, null);

                                String reason = response.optString("reason", "");
                                // A "repeated" reason means the server has already verified this
                                // purchase. purchaseCompletedWithFpid is skipped so the purchase
                                // is not completed a second time, and only the success event is
                                // reported.
                                if (!TextUtils.isEmpty(reason) && reason.equals("repeated")){
                                } else {
                                    purchaseCompletedWithFpid(ContextConstantUtils.getUserId(), matchedPurchase, data, providerOrderId, throughCargo);
                                }

                            } else {
                                CGError errorData2 = CGError.UnsuccessfulPaymentResponsedata;
                                errorData2.setPaymentError(paymentError);
                                errorData2.setExtra(response.toString());
                                String event2 = "payment_verification_fail";
                                sendProcessParams(event2, googleProductId, throughCargo, providerOrderId, providerInfo, clickId, type, mRequestId, errorData2);
                                LogUtil.terminal(
                                        new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.m)
                                        .className(LOG_TAG)
                                        .methodName("setThroughCargoForOngoingPurchases")
                                        .eventParams(params.toString())
                                        .errorCode(errorData2.getErrCode())
                                        .logs(String.format("setThroughCargoForOngoingPurchases-response:%s--sku:%s--orderid:%s---through_cargo:%s --- uid:%s",
                                                response,
                                                matchedPurchase.getProducts().get(0),
                                                matchedPurchase.getOrderId(),
                                                providerOrderId,
                                                currentUser!=null ?
                                                        currentUser.getUid():"null"))
                                        .build());
                                mCGPayment.sendResultToDelegateWithFpid(ContextConstantUtils.getUserId(), CGPayment.ResultType.PURCHASEFAIL, errorData2);
                                String event3 = "payment_buy_fail";
                                sendProcessParams(event3, googleProductId, throughCargo, providerOrderId, providerInfo, clickId, type, mRequestId, errorData2);
                            }
                        } catch (JSONException e) {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                    .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).className(LOG_TAG).methodName("setThroughCargoForOngoingPurchases")
                                    .eventParams(params.toString())
                                    .logs("setThroughCargoForOngoingPurchases-Send request failed, try to re-send").build());
                            e.printStackTrace();
                            String event3 = "payment_verification_fail";
                            sendProcessParams(event3, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, CGError.FailedToParsePaymentResponse);
                            // A response that fails to parse re-enters this method, which uses a
                            // new request id and adds one to the resend count. After three such
                            // retries the counter == 3 branch stops the loop.
                            setThroughCargoForOngoingPurchases(googleProductId, providerInfo, throughCargo);
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cleanLocalPurchaseingObject(googleProductId);
                        error.printStackTrace();
                        if (error.networkResponse != null) {
                            try {
                                String errData = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                        .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).className(LOG_TAG).methodName("setThroughCargoForOngoingPurchases")
                                        .eventParams(params.toString())
                                        .logs(String.format("setThroughCargoForOngoingPurchases-Send request failed, try to re-send, statusCode:%s, message:%s", error.networkResponse.statusCode, errData)).build());
                            } catch (Exception e) {
                                e.fillInStackTrace();
                            }

                        } else {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                    .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).className(LOG_TAG).methodName("setThroughCargoForOngoingPurchases").eventParams(params.toString())
                                    .logs(String.format("setThroughCargoForOngoingPurchases-Send request failed, try to re-send, message:%s", error)).build());
                        }
                        // retryCheckPaymentDomain runs before the recursive retry, so the next
                        // attempt builds its URL from getPaymentServerUrl() after the domain check
                        // has been asked for again.
                        CGPayment.getInstance().retryCheckPaymentDomain();

                        String event = "payment_verification_fail";
                        sendProcessParams(event, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, CGError.UnsuccessfulPaymentResponsedata);

                        // A transport error also retries through this method. Together with the
                        // parse-error retry, the same purchase gets at most three verification
                        // requests before a final PURCHASEFAIL.
                        setThroughCargoForOngoingPurchases(googleProductId, providerInfo, throughCargo);
                    }
                };
                CGJsonRequest request = new CGJsonRequest(url, params, listener, errorListener);
                NetworkExtendedParameters networkExtendedParameters = new NetworkExtendedParameters();
                networkExtendedParameters.moduleName = CGBaseLogBean.PAYMENT_MODULE;
                request.setNetworkExtendedParameters(networkExtendedParameters);
                request.setAuth(EncryptionUtils.makeSignatureV3(params));
                NetworkUtils.add(request);
            }
        }
    }
}
