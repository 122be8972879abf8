package com.caltanix.sdk.payment.googleiab;
import android.text.TextUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CallbackObject;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.payment.CGPaymentReportConstants;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.gson.JsonObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {

    static final String LOG_TAG = CGGoogleiabHelper.class.getSimpleName();

    private String mBuyProductid = null;

    CGPayment mCGPayment;

    boolean mHelperStarted;

    ConcurrentHashMap<String, ProductDetails> mSkuDetails;

    static BillingClient billingClient = null;

    String mUid = null;

    private String mRequestServerId = null;

    private String mPaymentAppId;

    private long buyTime;

    private boolean mIsInValideCount = true;

    private AtomicInteger buyCount = new AtomicInteger(0);

    /**
     * 发起商品购买
     *
     */
    public synchronized void buy(String productId, String serverId,String throughCargo) {

        // Nothing can be reported without mCGPayment, so the call returns without any callback.
        if (mCGPayment == null){
            return;
        }
        CGError.PaymentError mPaymentError = new CGError.PaymentError(productId,throughCargo);
        // A missing uid fails the buy before the duplicate check, so buyCount is not touched.
        if (TextUtils.isEmpty(mUid)) {
            CGError error = CGError.UnsuccessfulPaymentUnLogin;
            error.setPaymentError(mPaymentError);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            sendProcessParams("payment_buy_fail", productId, throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error,"",error);
            return;
        }

        // A second buy counts as a duplicate only while buyCount is above 1. Every early failure
        // below sets it back to 0, so the game can retry at once after a failed attempt without
        // hitting the 10 second window.
        if (buyCount.incrementAndGet() > 1) {
            long buyTimeNew = System.nanoTime();
            // Elapsed time is cut to whole seconds by integer division, so 9.9 s gives 9 and the
            // call is still refused, while 10.2 s gives 10 and it goes through. buyCount is not
            // reset on this path, so each refused call keeps the count above 1.
            if ((buyTimeNew - buyTime) / 1000000000 < 10) {
                sendProcessParams("payment_buy_start", mBuyProductid, throughCargo, "", serverId, "",
                        CGPayment.PaymentClickType.normal,"", null);

                CGError error = CGError.ProductInPurchase;
                error.setPaymentError(mPaymentError);
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
                sendProcessParams("payment_buy_fail", mBuyProductid, throughCargo, "", serverId, "",
                        CGPayment.PaymentClickType.duplicate,"",error);
                return;
            }
        }
        // The timestamp is taken after the duplicate check passes. System.nanoTime is used because
        // it is monotonic and does not jump when the wall clock changes.
        buyTime = System.nanoTime();
        // The unfinished-purchase list is refreshed before the check below, so a purchase still
        // pending with Google blocks a new buy of the same product.
        updateUnfinishedDetails();

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .logType(CGLog.LogType.rum)
                .methodName("buy")
                .eTag("payment-call-buy")
                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .className(LOG_TAG)
                .eventParams(String.format("productId = %s serverId = %s throughCargo = %s",productId,serverId,throughCargo))
                .logs(String.format("buy with productId = %s serverId = %s  throughCargo = %s",productId,serverId,throughCargo))
                .build());

        // A product that already has an unfinished purchase is refused with ProductHasPurchase.
        if (getUnfinishedDetails(productId) != null) {
            sendProcessParams("payment_buy_start", mBuyProductid, throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.purchased,"", null);

            CGError error = CGError.ProductHasPurchase;
            error.setPaymentError(mPaymentError);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            buyCount.getAndSet(0);
            sendProcessParams("payment_buy_fail", productId, throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.purchased,"",CGError.ProductInPurchase);
            return;
        }

        // Any stored click id for this product is removed before a new attempt starts.
        if (!TextUtils.isEmpty(getClickId(productId))) {
            deleteClickId(productId);
        }

        UserInfo currentUser = ContextConstantUtils.getCurrentUser();
        // An empty product-details map means the product query did not complete, which is reported
        // as an init failure.
        if (mSkuDetails == null || mSkuDetails.isEmpty()){
            CGError error = CGError.InitGoogleIabFailed;
            error.setPaymentError(mPaymentError);
            sendProcessParams("payment_buy_start", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", null);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            buyCount.getAndSet(0);
            sendProcessParams("payment_buy_fail", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", error);
            return;

        }

        if (currentUser == null){
            CGError error = CGError.UnsuccessfulPaymentUnLogin;
            error.setPaymentError(mPaymentError);
            sendProcessParams("payment_buy_start", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", null);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            sendProcessParams("payment_buy_fail", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", error);
        }

        // The billing client is shared by all instances and must be connected before
        // launchBillingFlow can be used.
        if (billingClient == null || !billingClient.isReady()) {
            CGError error = CGError.GoogleBillingClientIsNull;
            error.setPaymentError(mPaymentError);
            sendProcessParams("payment_buy_start", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", null);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            buyCount.getAndSet(0);
            sendProcessParams("payment_buy_fail", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", error);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .methodName("buy")
                    .eTag("payment-sdk-to-game-callback-buy")
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logLevel(CGLog.LogLevel.m)
                    .errorCode(error.getErrCode())
                    .className(LOG_TAG)
                    .eventParams(String.format("productId = %s serverId = %s throughCargo = %s",productId,serverId,throughCargo))
                    .logs(String.format("Google billing fail:%s,uid:%s",error.toJsonString(),currentUser != null ? currentUser.getUid() : "null"))
                    .build());
            return;
        }

        if (!mIsInValideCount) {

            CGError error = CGError.UnsuccessfulPaymentCurrencyUnAvailable;
            error.setPaymentError(mPaymentError);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .methodName("buy")
                    .eTag("payment-sdk-to-game-callback-buy")
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logLevel(CGLog.LogLevel.m)
                    .errorCode(error.getErrCode())
                    .className(LOG_TAG)
                    .eventParams(String.format("productId = %s serverId = %s throughCargo = %s",productId,serverId,throughCargo))
                    .logs(String.format("Google billing fail:%s,uid:%s",error.toJsonString(),currentUser != null ? currentUser.getUid() : "null"))
                    .build());
            sendProcessParams("payment_buy_start", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", null);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            buyCount.getAndSet(0);
            sendProcessParams("payment_buy_fail", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", error);

            return;
        }

        if (!mHelperStarted) {
            CGError error = CGError.GoogleIabFailedToBuy;
            error.setPaymentError(mPaymentError);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .methodName("buy")
                    .eTag("payment-sdk-to-game-callback-buy")
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logLevel(CGLog.LogLevel.m)
                    .errorCode(error.getErrCode())
                    .className(LOG_TAG)
                    .eventParams(String.format("productId = %s serverId = %s throughCargo = %s",productId,serverId,throughCargo))
                    .logs(String.format("Google billing fail:%s,uid:%s",error.toJsonString(),currentUser != null ? currentUser.getUid() : "null"))
                    .build());
            sendProcessParams("payment_buy_start", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", null);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            buyCount.getAndSet(0);
            sendProcessParams("payment_buy_fail", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", error);

            return;
        }

        if (mSkuDetails == null || mSkuDetails.size() <= 0) {
            CGError error = CGError.GoogleBillingRequestSKUDetailListIsNull;
            error.setPaymentError(mPaymentError);
            error.setExtra("request skudetail list is empty");
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .methodName("buy")
                    .eTag("payment-sdk-to-game-callback-buy")
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logLevel(CGLog.LogLevel.m)
                    .errorCode(error.getErrCode())
                    .className(LOG_TAG)
                    .eventParams(String.format("productId = %s serverId = %s throughCargo = %s",productId,serverId,throughCargo))
                    .logs(String.format("Google billing fail:%s,uid:%s",error.toJsonString(),currentUser != null ? currentUser.getUid() : "null"))
                    .build());
            sendProcessParams("payment_buy_start", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", null);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            buyCount.getAndSet(0);
            sendProcessParams("payment_buy_fail", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", error);
            return;
        }
        // Only products returned by the details query can be bought. Any other id is refused
        // before the payment server is contacted.
        if (mSkuDetails.get(productId) == null) {
            CGError error = CGError.GoogleBillingBuyingSKUNotInDetailList;
            error.setPaymentError(mPaymentError);
            error.setExtra("request productid is not in productids,please check productid params");
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .methodName("buy")
                    .eTag("payment-sdk-to-game-callback-buy")
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logLevel(CGLog.LogLevel.m)
                    .errorCode(error.getErrCode())
                    .className(LOG_TAG)
                    .eventParams(String.format("productId = %s serverId = %s throughCargo = %s",productId,serverId,throughCargo))
                    .logs(String.format("Google billing fail:%s,uid:%s",error.toJsonString(),currentUser != null ? currentUser.getUid() : "null"))
                    .build());
            sendProcessParams("payment_buy_start", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", null);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            buyCount.getAndSet(0);
            sendProcessParams("payment_buy_fail", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", error);
            return;
        }

        // Server id and product id are kept in fields only after every check has passed. The
        // billing callback and later reports read them from here.
        mRequestServerId = serverId;
        mBuyProductid = productId;

        String notifyUrl = getPaymentServerUrl();

        // When no click id is stored for the product, a new one is created and kept. Otherwise a
        // fresh UUID is used for this attempt only.
        String clickId = TextUtils.isEmpty(getClickId(productId)) ? createClickId(productId) : DeviceUtils.createUuid();

        sendProcessParams("payment_buy_start", mBuyProductid, throughCargo, "", serverId, clickId,
                CGPayment.PaymentClickType.normal,"", null);

        HashMap<String, String> reserve = new HashMap<>();
        // BI data is built from the cached product details, so it depends on the lookup passing
        // just above.
        JsonObject billInfo = createBaseDateToBiPayment(mBuyProductid, "");
        reserve.put("bi_data", billInfo.toString());

        mCGPayment.upLoadPayload(productId, throughCargo, mPaymentAppId, "11", notifyUrl, serverId, reserve,
                new CallbackObject<CGError>() {
                    @Override
                    public void callback(CGError paramT, Object... params) {
                        // params[0] is the server's JSON response. When it is null nothing is
                        // reported and no billing flow starts.
                        if (params[0] != null) {
                            JsonObject paramsObject = (JsonObject) params[0];
                            String payload = "";
                            if (paramsObject.has("payload")) {
                                payload = paramsObject.get("payload").getAsString();
                            }
                            String paymentCallBackInfo = "";
                            if (paramsObject.has("payment_callback_info")) {
                                paymentCallBackInfo = paramsObject.get("payment_callback_info").getAsString();
                            }

                            String paymentItemId =mBuyProductid;
                            if (TextUtils.isEmpty(paymentItemId)){
                                paymentItemId = productId;
                            }

                            // A server error fails the order and reports a consume failure
                            // whenever an item id is known. paymentItemId falls back to productId,
                            // so in practice it is never empty here.
                            if (paramT != null && !TextUtils.isEmpty(paymentItemId)){
                                sendProcessParams(CGPaymentReportConstants.PAYMENT_BUY_FAIL,productId,throughCargo,"",serverId,clickId,
                                        CGPayment.PaymentClickType.error,paramT.toJsonString(),paramT);
                                mCGPayment.consumeFail(productId, throughCargo, mPaymentAppId, false);
                                return;
                            }else if (TextUtils.isEmpty(payload) || paramT != null){
                                CGError cgError = paramT;
                                if (cgError == null){
                                    cgError = CGError.GoogleBillingRequestPaymentServerNotifyUrlPayloadErrorNull;
                                    cgError.setExtra(String.valueOf(params.length > 1 ? params[1] : null));
                                }
                                sendProcessParams(CGPaymentReportConstants.PAYMENT_BUY_FAIL,productId,throughCargo,"",serverId,clickId,
                                        CGPayment.PaymentClickType.error,cgError.toJsonString(),cgError);

                                sendProcessParams(CGPaymentReportConstants.PAYMENT_GET_CHARGE,mBuyProductid,throughCargo,"",serverId,clickId,
                                        CGPayment.PaymentClickType.error,cgError.toJsonString(),cgError);
                                return;

                            }
                            // This runs inside the payload callback, so mBuyProductid may have
                            // been changed by a later buy call since this request started. The
                            // billing flow uses whatever the field holds at this moment.
                            BillingResult billingResult = billingClient.launchBillingFlow(mCGPayment.getApp().getActivity(), BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(
                                            Collections.singletonList(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(mSkuDetails.get(mBuyProductid))
                                                            // 一次性商品没有订阅优惠，offerToken 传空
                                                            .setOfferToken(
                                                                    mSkuDetails.get(mBuyProductid).getSubscriptionOfferDetails() == null ? "" :
                                                                            mSkuDetails.get(mBuyProductid).getSubscriptionOfferDetails().get(0).getOfferToken())
                                                            .build()
                                            )
                                    )
                                    .setObfuscatedProfileId(paymentCallBackInfo)
                                    .setObfuscatedAccountId(payload)
                                    .build());
                            // Any response other than OK resets buyCount so the user can try
                            // again. The Google code is mapped to a CGError and its debug message
                            // is attached.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                                buyCount.getAndSet(0);
                                CGError error1 = CGError.ErrorCodeMapper.mapGoogleErrorCode(billingResult.getResponseCode());
                                error1.setExtra(billingResult.getDebugMessage());
                                sendProcessParams(CGPaymentReportConstants.PAYMENT_BUY_FAIL,mBuyProductid,throughCargo,"",serverId,clickId,
                                        CGPayment.PaymentClickType.error,error1.toJsonString(),error1);

                                sendProcessParams(CGPaymentReportConstants.PAYMENT_GET_CHARGE,productId,throughCargo,"",serverId,clickId,
                                        CGPayment.PaymentClickType.error,error1.toJsonString(),error1);
                                return;
                            }


                            sendProcessParams(CGPaymentReportConstants.PAYMENT_GET_CHARGE,mBuyProductid,throughCargo,"",serverId,clickId,
                                    CGPayment.PaymentClickType.normal, "", null);

                            // On success buyCount is not reset. It only drops back to 0 when the
                            // unfinished-purchase check finds this product or another failure
                            // branch runs.
                            updateUnfinishedDetails();
                        }
                    }
                });
    }

    /**
     * 判断sdk是否具有可支付条件
     */
    @Override
    public boolean canMakePurchases() {

        // Purchases are possible only after setup has finished and the details map exists. An
        // empty map still counts as ready here, but buy rejects it.
        return mHelperStarted && mSkuDetails != null;
    }

    /**
     * 通过订单号获取支付信息
     *
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public synchronized void getThroughCargoWithProviderOrderId(String nProviderOrderId) {
        if (mCGPayment == null) {
            return;
        }
        String notifyUrl = getPaymentServerUrl();
        mCGPayment.getOrderInfo(nProviderOrderId, notifyUrl);
    }

    @Override
    protected JsonObject createBaseDateToBiPayment(String productID, Object google_play_iap_data) {
        String amount = "";
        String currency = "";
        String productTitle = "";
        String productType = "";
        try {

            if (productID != null && mSkuDetails != null && mSkuDetails.containsKey(productID)) {
                ProductDetails skuDetails = mSkuDetails.get(productID);

                productTitle = skuDetails.getTitle();
                productType = skuDetails.getProductType();
                // A subscription is priced from the first pricing phase of its first offer.
                if (skuDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                    amount = String.valueOf(Double.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1e6));
                    currency = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                }else{
                    amount = String.valueOf(Double.valueOf(skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1e6));
                    currency = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

                }

            }

            // When purchase data is present, its amount and currency replace the values from the
            // product details.
            if (google_play_iap_data instanceof GooglePlayIAPData) {
                amount = ((GooglePlayIAPData)google_play_iap_data).amount;
                currency = ((GooglePlayIAPData)google_play_iap_data).currencyCode;
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("amount", amount);
            jsonObject.addProperty("currency", currency);
            jsonObject.addProperty("iap_product_id", productID == null ? "" : productID);
            jsonObject.addProperty("iap_product_name", productTitle);
            jsonObject.addProperty("iap_product_type", productType);
            jsonObject.addProperty("payment_processor", "googleiap");
            //默认为0 正式环境
            jsonObject.addProperty("is_test",0);

            // The common BI fields are added by CGPayment on top of the values set here.
            return CGPayment.getInstance().createBaseDateToBiPayment(jsonObject);
        } catch (Exception | Error e) {
            e.printStackTrace();
            return new JsonObject();
        }
    }
}
