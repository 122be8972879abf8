package com.caltanix.sdk.payment.googleiab;
import android.text.TextUtils;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.NetworkExtendedParameters;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {
    static final String LOG_TAG;
    private String GOOGLEPLAY_IAP_CALLBACK = "callback/googleplayiap/";
    private String mRequestId;

    private boolean mIsBackendEnsure = true;
    ConcurrentHashMap<String, ProductDetails> mSkuDetails;
    /**
     * This map is keyed by the Purchase object itself, so retries only share a count when the same
     * key matches again. Entries are removed only when the limit is hit.
     */
    HashMap<Purchase, Integer> mResendCounter = new HashMap<>();
    CGPayment mCGPayment;

    private String mPaymentAppId;
    private String mGooglePublisher;

    // Sends the purchase to the payment server for verification; failed attempts re-send
    // until the resend counter reaches 3, after which the purchase is reported as failed.
    private void sendRequest(final Purchase purchase, final boolean needConsumePurchase) {
        // This is the count before this attempt. The first call sees 0, and each retry from the
        // error paths sees one more. The call that sees 3 sends nothing and gives up, so at most
        // three requests go out per purchase.
        final int resendCounter = mResendCounter.containsKey(purchase) ? mResendCounter.get(purchase) : 0;

        final UserInfo userInfo = ContextConstantUtils.getCurrentUser();
        String providerOrderId = obtainProviderId(purchase);
        final String cargo = TextUtils.isEmpty(providerOrderId)?"":providerOrderId;
        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG,String.format("sendRequest provider_order_id :%s",cargo));
        final String skuId = purchase.getProducts().get(0);
        final String priceTierId = getClickId(skuId);
        final CGPayment.PaymentClickType clickType = CGPayment.PaymentClickType.normal;
        final CGError.PaymentError paymentError = new CGError.PaymentError(purchase.getProducts().get(0), "");
        paymentError.setmProviderOrderId(obtainProviderId(purchase));
        // A fresh request id is created on every attempt, retries included. It can later be
        // replaced by the server's provider_order_id in onResponse.
        mRequestId = DeviceUtils.createUuid();
        // The counter is bumped before any early return. The purchaseState 4 branch returns
        // without removing the entry, so a later sendRequest for the same purchase continues from
        // the raised count.
        mResendCounter.put(purchase, resendCounter + 1);

        final String signature = purchase.getSignature();
        final String signedData = purchase.getOriginalJson();

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sendRequest signedData:" + signedData);
        if (!TextUtils.isEmpty(signedData)) {
            JsonElement jsonElement = JsonParser.parseString(signedData);
            JsonObject originalJsonObject = jsonElement.getAsJsonObject();
            if (originalJsonObject.has("purchaseState")) {
                int purchaseState = originalJsonObject.get("purchaseState").getAsInt();
                // A purchaseState of 4 in the signed JSON is reported to the delegate as
                // GoogleIabDebiting and stops here. This happens before the retry limit check and
                // before any server call.
                if (4 == purchaseState) {
                    CGError error = CGError.GoogleIabDebiting;
                    error.setPaymentError(paymentError);

                    //日志上报-支付
                    CGNormalReportLog normalReportLog = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.m)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .className(LOG_TAG)
                            .methodName("sendRequest")
                            .eTag("payment-server-to-sdk-callback-buy")
                            .errorCode(error.getErrCode())
                            .logs(String.format("Send request failed:%s ,current uid:%s",
                                    error.toJsonString(),userInfo != null?userInfo.getUid():"null"))
                            .build();
                    LogUtil.terminal(normalReportLog);
                    mCGPayment.sendResultToDelegateWithFpid(obtainPurchasedFpid(purchase),
                            CGPayment.ResultType.PURCHASEFAIL, error);
                    sendProcessParams("payment_buy_fail", skuId, "", obtainProviderId(purchase), "",
                            "", CGPayment.PaymentClickType.error, "", error);
                    return;
                }
            }
        }

        // The verification start event fires on every attempt, including the final one that fails
        // on the retry limit just below.
        sendProcessParams("payment_verification_start", skuId, "", cargo, "", priceTierId,
                clickType, mRequestId, null);

        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "sendRequest throughcargo:" + cargo);
        // The give-up path reports PURCHASEFAIL with FailedToConnectPaymentServer and drops the
        // counter entry, so a later call for the same purchase starts again from 0.
        if (resendCounter == 3) {
            final CGError error = CGError.FailedToConnectPaymentServer;
            error.setPaymentError(paymentError);
            //日志上报-支付
            CGNormalReportLog normalReportLog = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .className(LOG_TAG)
                    .methodName("sendRequest")
                    .eTag("payment-server-to-sdk-callback-buy")
                    .errorCode(error.getErrCode())
                    .logs(String.format("Send request failed:%s ,current uid:%s",
                            error.toJsonString(),userInfo != null?userInfo.getUid():"null"))
                    .build();
            LogUtil.terminal(normalReportLog);
            mCGPayment.sendResultToDelegateWithFpid(obtainPurchasedFpid(purchase),
                    CGPayment.ResultType.PURCHASEFAIL, error);
            sendProcessParams("payment_buy_fail", skuId, "", cargo, "", priceTierId,
                    clickType, mRequestId, error);

            if (mResendCounter != null && mResendCounter.containsKey(purchase)) {
                mResendCounter.remove(purchase);
            }
            return;
        }

        final String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        final HashMap<String, String> params = new HashMap<>();
        params.put("appid", mPaymentAppId);
        // The account id attached to the purchase is preferred. Only when it is empty is the uid
        // of the currently logged-in user used.
        params.put("uid", TextUtils.isEmpty(obfuscatedAccountId) ? ContextConstantUtils.getCurrentUser().getUid() : obfuscatedAccountId);
        params.put("product_id", skuId);
        // cargo is the provider order id, or "" when there is none. provider_order_id itself is
        // only added when it is non-empty.
        params.put("cg_request_id", cargo);
        params.put("signature", signature);
        params.put("signed_data", signedData);
        params.put("bi_data", createBaseDateToBiPayment(skuId,cargo).toString());
        if (!TextUtils.isEmpty(mGooglePublisher)) {
            params.put("google_publisher", mGooglePublisher);
        }
        params.put("service_name", "google-iab-request");

        params.put("sdk_version", ContextConstantUtils.getSdkVersion());
        if (!TextUtils.isEmpty(cargo)) {
            params.put("provider_order_id", cargo);
        }

       // amount and currency_code are sent only when product details for this sku are cached.
       // Otherwise both keys are left out.
       if (mSkuDetails.containsKey(skuId)) {
            ProductDetails pd = mSkuDetails.get(skuId);
            String productType = pd.getProductType();

           if (productType.equals("inapp")) {
                if (pd.getOneTimePurchaseOfferDetails()!=null) {
                    // The price in micros is divided by 1E6 as a double. For example, 1990000
                    // micros becomes "1.99" and 5000000 becomes "5.0".
                    params.put("amount", String.valueOf(mSkuDetails.get(skuId).getOneTimePurchaseOfferDetails()
                            .getPriceAmountMicros() / 1E6));
                    params.put("currency_code",  pd.getOneTimePurchaseOfferDetails()
                            .getPriceCurrencyCode());
                }
                else {
                    //日志上报-支付
                    CGNormalReportLog normalReportLog1 = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.m)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .className(LOG_TAG)
                            .methodName("sendRequestfromOutSide")
                            .eTag("get_pice")
                            .logs(String.format("sendRequestfromOutSide get_inapp_pice :%s ,%s",
                                    skuId,
                                    "pd.getOneTimePurchaseOfferDetails()==null"))
                            .build();
                    LogUtil.terminal(normalReportLog1);
                }
            } else {
                try {
                    // For subscriptions the price comes from the first pricing phase of the first
                    // offer. A missing list or index is caught below and logged, and amount and
                    // currency_code are then omitted.
                    ProductDetails.SubscriptionOfferDetails offerDetails = pd.getSubscriptionOfferDetails().get(0);
                    ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
                    params.put("amount", String.valueOf(pricingPhase.getPriceAmountMicros() / 1E6));
                    params.put("currency_code", pricingPhase.getPriceCurrencyCode());
                } catch (Exception e) {
                    //日志上报-支付
                    CGNormalReportLog normalReportLog = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.m)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .className(LOG_TAG)
                            .methodName("sendRequestfromOutSide")
                            .eTag("get_pice")
                            .logs(String.format("sendRequestfromOutSide get_sub_pice :%s",
                                    e.getMessage()))
                            .build();
                    LogUtil.terminal(normalReportLog);
                }
            }
        }

        params.put("click_id", priceTierId);
        params.put("backend_ensure", mIsBackendEnsure?"true":"false");
        //日志上报-支付
        CGNormalReportLog normalReportLog = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .className(LOG_TAG)
                .methodName("sendRequest")
                .eTag("payment-server-to-sdk-callback-buy")
                .logs("Buy sendRequest parameters = " + params.toString())
                .build();
        LogUtil.terminal(normalReportLog);

        // The response listener either reports the result or calls sendRequest again. Retries
        // therefore re-enter this method and go through the counter and limit check again.
        CGJsonRequest request = new CGJsonRequest(getPaymentServerUrl() + GOOGLEPLAY_IAP_CALLBACK, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response is reported as a failure once, with no retry and no removal of
                // the counter entry.
                if (response == null) {
                    CGError error = CGError.UnsuccessfulPaymentResponsedata;
                    error.setPaymentError(paymentError);
                    error.setExtra("response is null");
                    mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
                    return;
                }

                try {
                    paymentError.setOriginalResponse(response.toString());
                    JSONObject data = response.optJSONObject("data");
                    String through_cargo = "";
                    if (data!=null) {
                        String provider_order_id = data.optString("provider_order_id");
                        if(!TextUtils.isEmpty(provider_order_id)){
                            // A provider_order_id returned by the server replaces mRequestId. The
                            // verification events that follow carry that id.
                            mRequestId = provider_order_id;
                        }
                        through_cargo = data.optString("through_cargo","");
                    }

                    // The local in-progress entry for the sku is cleared before the status is
                    // read. This happens for success, failure and parse errors alike.
                    cleanLocalPurchaseingObject(skuId);

                    // getInt throws JSONException when status is missing or not a number. That
                    // lands in the catch below and causes a re-send.
                    if (response.getInt("status") == 1) {
                        //日志上报-支付
                        CGNormalReportLog normalReportLog = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .className(LOG_TAG)
                                .methodName("sendRequest")
                                .eTag("payment-server-to-sdk-callback-buy")
                                .eventParams(params.toString())
                                .currentState("success")
                                .logs("Request sent, try to consume purchase" + data.toString())
                                .build();
                        LogUtil.terminal(normalReportLog);

                        sendProcessParams("payment_verification_success", skuId, through_cargo, cargo, "", priceTierId,
                                clickType, mRequestId, null);

                        String repeatedReason = response.optString("reason", "");
                        // A "repeated" reason still counts as verification success for the events,
                        // but the purchase is not completed or consumed here.
                        if (!TextUtils.isEmpty(repeatedReason) && repeatedReason.equals("repeated")) {
                            // The server reports this purchase as already handled.
                            return;
                        }

                        // When needConsumePurchase is true, mIsBackendEnsure picks
                        // purchaseCompleted over consumePurchase. The same flag is also sent to
                        // the server as backend_ensure.
                        if (needConsumePurchase) {
                            if(mIsBackendEnsure){
                                purchaseCompleted(purchase,data,cargo,through_cargo);
                            }else {
                                consumePurchase(purchase,data,cargo,through_cargo);
                            }
                        }
                    } else {
                        // A non-1 status is final for this purchase. It is reported as
                        // PURCHASEFAIL and is not re-sent.
                        CGError error = CGError.UnsuccessfulPaymentResponsedata;
                        error.setPaymentError(paymentError);
                        error.setExtra(response.toString());
                        sendProcessParams("payment_verification_fail", skuId, "", cargo, "", priceTierId,
                                clickType, mRequestId, error);

                        CGNormalReportLog.Builder builder = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.m)
                                .className(LOG_TAG)
                                .methodName("sendRequest")
                                .eTag("payment-server-to-sdk-callback-buy")
                                .eventParams(params.toString())
                                .errorCode(error.getErrCode());

                        builder.logs(String.format("Google iab Failed to send request from dd payment server ,response:%s--sku:%s--orderid:%s---through_cargo:%s --- uid:%s",
                                response.toString(),
                                purchase.getProducts().get(0),
                                purchase.getOrderId(),
                                cargo,(userInfo!=null?userInfo.getUid():"null")));
                        LogUtil.terminal(builder.build());

                        mCGPayment.sendResultToDelegateWithFpid(obtainPurchasedFpid(purchase), CGPayment.ResultType.PURCHASEFAIL, error);
                        sendProcessParams("payment_buy_fail", skuId, "", cargo, "", priceTierId,
                                clickType, mRequestId, error);
                    }
                } catch (JSONException ex) {
                    //日志上报-支付
                    CGNormalReportLog normalReportLog = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .className(LOG_TAG)
                            .methodName("sendRequest")
                            .eTag("payment-server-to-sdk-callback-buy")
                            .eventParams(params.toString())
                            .logs("Send request failed, try to re-send")
                            .build();
                    LogUtil.terminal(normalReportLog);
                    ex.printStackTrace();
                    sendProcessParams("payment_verification_fail", skuId, "", cargo, "", priceTierId,
                            clickType, mRequestId, CGError.FailedToParsePaymentResponse);
                    // A parse failure re-sends the same purchase, which counts toward the limit of
                    // three attempts.
                    sendRequest(purchase, needConsumePurchase);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error clears the local sku entry before the retry is issued.
                cleanLocalPurchaseingObject(skuId);

                error.printStackTrace();
                //日志上报-支付
                if (error.networkResponse != null) {
                    try {
                        String jsonString = new String(error.networkResponse.data, "UTF-8");
                        CGNormalReportLog normalReportLog = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.m)
                                .className(LOG_TAG)
                                .methodName("sendRequest")
                                .eTag("payment-server-to-sdk-callback-buy")
                                .eventParams(params.toString())
                                .logs(String.format("Send request failed, try to re-send\n" +
                                        ", statusCode:%d, message:%s",error.networkResponse.statusCode,jsonString))
                                .build();
                        LogUtil.terminal(normalReportLog);
                    } catch (Exception exception) {
                        exception.fillInStackTrace();
                    }

                } else {
                    CGNormalReportLog normalReportLog = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.m)
                            .className(LOG_TAG)
                            .methodName("sendRequest")
                            .eTag("payment-server-to-sdk-callback-buy")
                            .eventParams(params.toString())
                            .logs(String.format("Send request failed, try to re-send\n" +
                                    ", message:%s",error.toString()))
                            .build();
                    LogUtil.terminal(normalReportLog);
                }
                // The payment domain is rechecked before retrying. getPaymentServerUrl may
                // therefore give a different base URL on the next attempt.
                CGPayment.getInstance().retryCheckPaymentDomain();
                sendProcessParams("payment_verification_fail", skuId, "", cargo, "", priceTierId,
                        clickType, mRequestId, CGError.UnsuccessfulPaymentResponsedata);
                // The retry goes through the counter, so the call that sees 3 fails with
                // FailedToConnectPaymentServer.
                sendRequest(purchase, needConsumePurchase);
            }
        });

        NetworkExtendedParameters parameters = new NetworkExtendedParameters();
        parameters.moduleName = CGBaseLogBean.PAYMENT_MODULE;
        request.setNetworkExtendedParameters(parameters);

        // The signature is computed over the finished params map, so it must stay the last step
        // before queuing. Any parameter put into params after this line would travel unsigned.
        String signatureV3 = EncryptionUtils.makeSignatureV3(params);
        request.setAuth(signatureV3);
        NetworkUtils.add(request);
    }

}
