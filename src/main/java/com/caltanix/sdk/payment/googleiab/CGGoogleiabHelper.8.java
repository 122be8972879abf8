package com.caltanix.sdk.payment.googleiab;
import android.text.TextUtils;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener
{
    static String providerId;//页面商品的providerId
    private String mPaymentAppId;
    static final String LOG_TAG;
    private static final String SUB_MODULE_VERSION;
    private static String mPaymentServerUrl;

    private AtomicInteger buyCount = new AtomicInteger(0);
    private AtomicInteger mAtomicInteger;
    private boolean isDeducted;
    CGPayment mCGPayment;
    private static boolean isAutoCompleteUnfinishOrder;
    static BillingClient billingClient;
    private boolean mIsBackendEnsure = true; //默认使用后台发货
    private ConcurrentHashMap<String, Purchase> mUnfinishedProds;

    AtomicInteger startHelperCount = new AtomicInteger(0);

    private Purchase _purchaseing = null;

    private String mGooglePublisher;
    boolean mHelperStarted;
    private String mBuyProductid = null;
    String mUid = null;
    private String GOOGLEPLAY_IAP_CALLBACK = "callback/googleplayiap/";
    private String mRequestServerId = null;
    private String mFbLogPurchaseTestList = null;
    private boolean mIsTryingStartGoogleService = false;
    private boolean mIsFacebookPurchase = false;
    private List<String> mNonConsumpProductIdsFormGame = null;
    ArrayList<String> mCurrencyWhiteList = null;
    ArrayList<String> mTestNonConsumeCannelList = null;

    /**
     * Initialize the configuration of the module
     * @param config The configuration of the module
     */
    @Override
    public synchronized void initialize(JSONObject config) throws Exception
    {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION));
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("initialize")
                .logs(String.format("initialize config:%s", config.toString()))
                .build());
        mPaymentAppId = config.getString("payment_app_id");
        if(config.has("payment_server_url")) {
            mPaymentServerUrl = config.getString("payment_server_url");
            if (!TextUtils.isEmpty(mPaymentServerUrl)) {
                // Strips the Google Play callback path so only the base server address is kept and
                // stored; a config URL without that segment is kept unchanged.
                mPaymentServerUrl = mPaymentServerUrl.replace(GOOGLEPLAY_IAP_CALLBACK, "");
            }
        }
        // Persisted only when non-empty, so an empty or absent "payment_server_url" leaves any
        // earlier stored value in place. The field is static, so a value set by an earlier
        // initialize survives a later config that omits the key.
        if(!TextUtils.isEmpty(mPaymentServerUrl))
            LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), "payment_server_url", mPaymentServerUrl);
        if(config.has("google_publisher")){
            mGooglePublisher = config.getString("google_publisher");
        }
        if(config.has("currency_white_list")) {
            JSONArray jsonArray = config.getJSONArray("currency_white_list");
            if(jsonArray != null && jsonArray.length() > 0) {
                mCurrencyWhiteList = new ArrayList<>(jsonArray.length());
                for(int i = 0; i < jsonArray.length(); i ++){
                    mCurrencyWhiteList.add(jsonArray.getString(i));
                }
            }
        }

        if(config.has("is_trying_start_googleservice")){
            mIsTryingStartGoogleService = config.getBoolean("is_trying_start_googleservice");
        }

        // Missing key means unfinished orders are completed automatically; only an explicit false
        // turns this off.
        if(config.has("is_auto_complete_unfinish_order")){
            isAutoCompleteUnfinishOrder = config.getBoolean("is_auto_complete_unfinish_order");
        }else{
            isAutoCompleteUnfinishOrder = true;//default is true
        }

        if(config.has("test_nonconsume_cannel")){
            JSONArray jsonArray = config.getJSONArray("test_nonconsume_cannel");
            mTestNonConsumeCannelList = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++) {
                mTestNonConsumeCannelList.add(jsonArray.getString(i));
            }
        }


        // Backend delivery stays on unless the config sets "backend_ensure" to false, matching the
        // field default.
        mIsBackendEnsure =  config.optBoolean("backend_ensure", true);

        // The "log_purchase.facebook.enable" value below is read after this one, so when both keys
        // are present the nested one wins.
        if(config.has("send_facebook_purchase")){
            mIsFacebookPurchase = config.getBoolean("send_facebook_purchase");
        }

        if(config.has("log_purchase")) {
            JSONObject logObj = config.getJSONObject("log_purchase");

            if(logObj.has("facebook")) {
                JSONObject facebookLog = logObj.getJSONObject("facebook");

                if(facebookLog.has("enable"))
                    mIsFacebookPurchase = facebookLog.getBoolean("enable");

                if(facebookLog.has("white_list"))
                    mFbLogPurchaseTestList = facebookLog.getJSONArray("white_list").toString();
            }
        }
        //重置次数
        startHelperCount = new AtomicInteger(0);

        // Marked initialized before any Google connection attempt; the connection below only
        // starts for the web-shop payment flag, otherwise it is left to later calls.
        helperInitialized = true;
        //VIP支付接入，非VIP类型不主持Google的重连
        Object status = ContextConstantUtils.getNormalKV("WEB_SHOP_PAYMENT_FLAG");
        // The flag is cast to boolean, so a stored value of another type throws here instead of
        // being treated as false.
        if(status != null && (boolean)status){

            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("VIP_MALL_PAYMENT_INIT")
                    .logs("VIP_MALL_PAYMENT_INIT: start init google")
                    .build());
            connectGoogleService(false);
        }

    }


    /**
     * Serializes product details to a JSON array string; a null or empty map gives "[]". A
     * JSONException stops the loop, so entries already added are still returned.
     */
    public String mapToProductDetailsString( ConcurrentHashMap<String, ProductDetails> productDetailsMap) {
        JSONArray jsonArray = new JSONArray();

        if (productDetailsMap != null&&productDetailsMap.size()>0) {
            try {
                ProductDetails productDetails = null;
                JSONObject jsonObject = null;
                for (Map.Entry<String, ProductDetails> entry : productDetailsMap.entrySet()) {
                    productDetails = entry.getValue();
                    jsonObject = new JSONObject();
                    jsonObject.put("productId", productDetails.getProductId());
                    jsonObject.put("type", productDetails.getProductType());
                    jsonObject.put("title", productDetails.getName());
                    jsonObject.put("name", productDetails.getProductId());
                    jsonObject.put("description", productDetails.getDescription());
                    // One-time products take their price from the one-time offer; every other type
                    // is treated as a subscription and uses the first pricing phase of the first
                    // offer, so a subscription with no offers or phases throws here.
                    if(productDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                        jsonObject.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        jsonObject.put("price_amount_micros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                        jsonObject.put("price_currency_code", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    }else{
                        ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(0);
                        ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
                        jsonObject.put("price", pricingPhase.getFormattedPrice());
                        jsonObject.put("price_amount_micros", pricingPhase.getPriceAmountMicros());
                        jsonObject.put("price_currency_code", pricingPhase.getPriceCurrencyCode());
                    }

                    jsonArray.put(jsonObject);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        return jsonArray.toString();
    }


    /**
     * Lists acknowledged purchases for the game: acknowledged in-app items only when they are
     * configured as non-consumable and not in the test cancel list, and everything else, including
     * purchases with no known product details, as "sub". Unacknowledged purchases are skipped.
     * Each purchase is keyed by its first product only.
     */
    public String mapToPurchaseDetailsString(ConcurrentHashMap<String, Purchase> purchaseMap,ConcurrentHashMap<String, ProductDetails> productDetailsMap) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        if (purchaseMap != null && !purchaseMap.isEmpty()&&productDetailsMap!=null) {
            for (Map.Entry<String, Purchase> entry : purchaseMap.entrySet()) {
                Purchase purchase = entry.getValue();
                jsonObject = new JSONObject();
                String productId = purchase.getProducts().get(0);
                ProductDetails productDetails = productDetailsMap.get(productId);
                if (purchase.isAcknowledged()){
                    // A purchase whose product details are missing falls to the "sub" branch, not
                    // the in-app one.
                    if(productDetails!=null&&productDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                        if(isNonConsumpProduct(productId)&&!isTestNonConsumpCancelProduct(productId)){
                            try {
                                jsonObject.put("product_id", purchase.getProducts().get(0));
                                jsonObject.put("create_ts", purchase.getPurchaseTime());
                                jsonObject.put("product_type", "nonconsume");
                                jsonArray.put(jsonObject);
                            }catch (JSONException jsonException){
                                jsonException.printStackTrace();
                            }
                        }
                    }else{
                        try {
                            jsonObject.put("product_id", purchase.getProducts().get(0));
                            jsonObject.put("transaction_id", purchase.getOrderId());
                            jsonObject.put("create_ts", purchase.getPurchaseTime());
                            jsonObject.put("product_type", "sub");
                        }catch (JSONException jsonException){
                            jsonException.printStackTrace();
                        }
                        // Added even if a put failed, so a subscription entry may be only partly
                        // filled.
                        jsonArray.put(jsonObject);
                    }
                }
            }
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("mapToPurchaseDetailsString")
                    .eTag("payment-system-to-sdk-callback-buy")
                    .className(LOG_TAG)
                    .logs(String.format("UNFINISH SKU:%s",jsonArray.toString()))
                    .build());
        }


        return jsonArray.toString();
    }






    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void onCheckOnGoingSubscriptOrders() {

        mCGPayment.addThreadPool(new Runnable() {
            @Override
            public void run() {

                // size() is never negative, so this only checks for a non-null list. The counter
                // starts at 0 when two product types are queried and at 1 when only subscriptions
                // are, so it appears to reach the same end value after the checks finish.
                if (mNonConsumpProductIdsFormGame!=null&&mNonConsumpProductIdsFormGame.size()>=0){
                    mAtomicInteger = new AtomicInteger(0);
                    checkOngoingPurchases(BillingClient.ProductType.SUBS,true);
                    checkOngoingPurchases(BillingClient.ProductType.INAPP,true);
                }else{
                    mAtomicInteger = new AtomicInteger(1);
                    checkOngoingPurchases(BillingClient.ProductType.SUBS,true);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // Only a ready client is ended and cleared. A client that is not ready stays referenced
        // and mHelperStarted is left as it was.
        if (billingClient != null && billingClient.isReady()) {
            try {
                billingClient.endConnection();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }finally {
                // Runs even if endConnection throws, so the static client is always dropped once
                // it was ready.
                mHelperStarted = false;
                billingClient = null;
            }

        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases){
        int responseCode = billingResult.getResponseCode();
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("BillingResult purchases:%s,responseCode:%s", purchases != null, responseCode))
                .build());

        // Every reported purchase is recorded as unfinished before the result code is checked,
        // keyed by its first product id, so a later purchase of the same product replaces the
        // earlier entry.
        if (purchases != null && !purchases.isEmpty()) {
            //get all unfinished list
            if (mUnfinishedProds == null)
                mUnfinishedProds = new ConcurrentHashMap<>();

            for (Purchase p : purchases) {
                mUnfinishedProds.put(p.getProducts().get(0), p);
            }
        }



        // The buy attempt counter is cleared on every callback, success or failure.
        buyCount.getAndSet(0);

        // A null purchase list is handled as a failure even when the code is OK.
        if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null)
        {
            String exception = "";
            CGError.PaymentError paymentError = new CGError.PaymentError(mBuyProductid, exception);
            String clickid = getClickId(mBuyProductid);
            // User cancel reports only a buy failure; other errors also report a deduction failure
            // before the delegate callback.
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                //Nothing to handler,just callback App
                CGError cancel = CGError.GoogleIabUserCanceled;
                cancel.setPaymentError(paymentError);
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL,cancel);
                sendProcessParams("payment_buy_fail", mBuyProductid, "", providerId, mRequestServerId,  clickid, CGPayment.PaymentClickType.normal, "", cancel);
                deleteClickId(mBuyProductid);
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .methodName("onPurchasesUpdated")
                        .eTag("payment-system-to-sdk-callback-buy")
                        .className(LOG_TAG)
                        .errorCode(cancel.getErrCode())
                        .eventParams(purchases != null ? purchases.toString() : exception)
                        .logs("Google billing USER_CANCELED")
                        .build());
            } else {

                // The error constants are shared objects, so setExtra and setPaymentError change
                // them for every later use of the same error.
                CGError error = CGError.GoogleIabFailedToBuy;
                if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    String descrption = "FEATURE_NOT_SUPPORTED";
                    String extra = String.format("errorcode:%d, discription:%s", responseCode, descrption);
                    error.setExtra(extra);
                }else if(responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                    error = CGError.GoogleBillingUnavailableOnDevice;
                else if(responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    error = CGError.GoogleIabItemUnavailable;
                else if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    error = CGError.GoogleIabAlreadyOwned;
                else if(responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                    error = CGError.GoogleServiceUnavailableToPurchase;
                else if(responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
                    error = CGError.GoogleBillingServiceDisConnect;
                }
                else {
                    String extra = "errorcode:" + responseCode;
                    error.setExtra(extra);
                }
                error.setPaymentError(paymentError);

                logDetailHint(responseCode);


                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .thirdSdkErrorCode(String.valueOf(responseCode))
                        .errorCode(error.getErrCode())
                        .methodName("onPurchasesUpdated")
                        .eTag("payment-system-to-sdk-callback-buy")
                        .className(LOG_TAG)
                        .eventParams(purchases != null ? purchases.toString() : exception)
                        .logs(String.format("(onPurchasesUpdated)Google billing payment fail:%s", error.toJsonString()))
                        .build());
                sendProcessParams("payment_deduction_fail", mBuyProductid, "", providerId, mRequestServerId, clickid, CGPayment.PaymentClickType.normal, "", error );
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL,error);
                sendProcessParams("payment_buy_fail", mBuyProductid, "", providerId, mRequestServerId, clickid, CGPayment.PaymentClickType.normal, "", error);
                deleteClickId(mBuyProductid);
            }

            return;
        }

        // Reached only with an OK code and a non-null list; an empty list still sets this and
        // sends nothing.
        isDeducted = true;

        List<String> nonPreorderList = new ArrayList<>();
        for (Purchase purchase : purchases) {
            String provider_id = obtainProviderId(purchase);
            sendProcessParams("payment_deduction_success", purchase.getProducts().get(0), "", provider_id, "",  getClickId(mBuyProductid), CGPayment.PaymentClickType.normal, "", null);
            //Check purchase
            String sku = purchase.getProducts().get(0);

            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("onPurchasesUpdated")
                    .eTag("onPurchasesUpdated_detail")
                    .className(LOG_TAG)
                    .eventParams(purchase.toString())
                    .logs(String.format("Purchases_get purchase:%s, buyfpid:%s,userfpid:%s, ProviderId:%s", purchase, purchase.getAccountIdentifiers(), ContextConstantUtils.getCurrentUser().getUid(), provider_id))
                    .build());

            // Only the product the user tapped goes to the server, and the loop stops there, so
            // purchases after it in the list are neither sent nor collected below.
            if(sku.equals(mBuyProductid)){
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .methodName("onPurchasesUpdated")
                        .eTag("onPurchasesUpdated_buy")
                        .className(LOG_TAG)
                        .eventParams(purchase.toString())
                        .logs(String.format("onPurchasesUpdated_buy:%s, buyfpid:%s,userfpid:%s, ProviderId:%s", purchase.toString(), purchase.getAccountIdentifiers(), ContextConstantUtils.getCurrentUser().getUid(), provider_id))
                        .build());
                _purchaseing = purchase;
                sendRequest(purchase, true);
                break;
            } else if(TextUtils.isEmpty(provider_id)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // purchased without a provider id: handled as a non-preorder purchase
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .methodName("onPurchasesUpdated")
                        .eTag("onPurchasesUpdated_nonPreorder")
                        .eventParams(purchase.toString())
                        .logs(String.format("nonPreorder purchase:%s", purchase))
                        .build());
                nonPreorderList.add(sku);


            }


        }

        if(!nonPreorderList.isEmpty())
            nonPreorderPurchasesCallback(nonPreorderList);

    }

    @Override
    public void onResume() {
        if(mCGPayment != null) {
            mCGPayment.addThreadPool(new Runnable() {
                @Override
                public void run() {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "tryUnfinish runing");
                    // Runs off the calling thread on each resume to retry unfinished payments.
                    tryCompleteUnFinishPayWithHands();
                }
            });
        }

        super.onResume();
    }


    /**
     * Stores the user's ID when it is not empty.
     * @param uid the user's ID
     */
    @Override
    public void onUserLogin(String uid) {
        if(!TextUtils.isEmpty(uid))
            this.mUid = uid;
    }

	@Deprecated
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void paymentServerApi(int itemType,final String rawObjString) {
        // itemType 0 means subscription; any other value means in-app.
        String type = (itemType==0)? BillingClient.ProductType.SUBS: BillingClient.ProductType.INAPP;
        JSONObject rawObjJson = null;
        try {
            rawObjJson = new JSONObject(rawObjString);

            // getString throws when "signature" is absent, so the has() check below is always true
            // by the time it runs, and a missing signature ends in the catch without a request.
            String signature = rawObjJson.getString("signature");
            if(rawObjJson.has("signature")){
                rawObjJson.remove("signature");
                rawObjJson.remove("type");
                String jsonPurchaseInfo = rawObjJson.toString();
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .className(LOG_TAG)
                        .logs("jsonPurchaseInfo:"+jsonPurchaseInfo)
                        .build());
            }
            // The Purchase is built from the type string and the signature, not from the cleaned
            // JSON, so jsonPurchaseInfo is only logged.
            Purchase rawObj = new Purchase(type,signature);
            Purchase purchase = rawObj;

            sendRequest(purchase, false);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * A null argument does nothing. Invalid purchase JSON is logged and swallowed, so no request
     * goes out.
     */
    public void paymentServerApi(GooglePlayIAPData rawObjString){
        try {
            if (rawObjString!= null) {

                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .className(LOG_TAG)
                        .logs("paymentServerApi purchaseInfo:"+rawObjString.purchaseInfo)
                        .build());

                Purchase purchase = new Purchase(rawObjString.purchaseInfo,rawObjString.signature);
                sendRequestFromOutSide(purchase, rawObjString);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,"paymentServerApi:"+jsonException.toString());
        }

    }


}
