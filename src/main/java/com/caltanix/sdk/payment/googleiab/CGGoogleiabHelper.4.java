package com.caltanix.sdk.payment.googleiab;

import android.text.TextUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.RumChannel;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGPaymentReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Google Play Billing helper. It keeps product details cached by product id, so purchases and
 * reports can read price data, and receives purchase updates as the PurchasesUpdatedListener.
 */
public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener{

    static final String LOG_TAG;

    private List<String> mProductIdsFormGame = null; //消耗型商品id
    private List<String> mNonConsumpProductIdsFormGame = null;//非消耗商品id

    private String mPaymentAppId;

    private boolean isDeducted;
    private AtomicInteger deductCount = new AtomicInteger(0);

    /**
     * The billing client is static, so one client is shared by all instances of this helper.
     */
    static BillingClient billingClient;

    /**
     * Keyed by product id. It is filled from the detail queries, and both the reporting and the
     * purchase log read it.
     */
    ConcurrentHashMap<String, ProductDetails> mSkuDetails; //存储**SkuDetails 类  方便调用 起支付。

    CGPayment mCGPayment;

    /**
     * Counts helper starts. It is set back to zero whenever initialisation fails or
     * resetStartHelper gets true.
     */
    AtomicInteger startHelperCount = new AtomicInteger(0);


    final void requestSKUDetails() {
        // An empty or missing product list from the game cannot be queried. The start counter is
        // cleared so a later start can try again, and the game gets PAYINITFAIL.
        if (mProductIdsFormGame == null || mProductIdsFormGame.size() <= 0){
            startHelperCount.getAndSet(0);
            CGError e = CGError.GoogleBillingProductListIsNullFormGame;
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("requestSKUDetails")
                    .className(LOG_TAG)
                    .eTag("payment-system-to-sdk-callback-buy")
                    .errorCode(e.getErrCode() )
                    .logs(e.toJsonString())
                    .build()
            );
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
            return;
        }

        // A client that exists but is not connected is treated like a missing client. Both fail
        // initialisation instead of queueing the query.
        if (billingClient == null || !billingClient.isReady()) {
            // The start counter is cleared on every failure path so the helper can be started
            // again.
            startHelperCount.getAndSet(0);
            CGError e = CGError.GoogleBillingClientIsNull;
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("requestSKUDetails")
                    .eTag("payment-system-to-sdk-callback-buy")
                    .errorCode(e.getErrCode())
                    .className(LOG_TAG)
                    .eventParams(mProductIdsFormGame.toString())
                    .logs(e.toJsonString())
                    .build()
            );
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
            return;
        }

        // The product detail query runs on the payment thread pool, not on the caller's thread.
        // Only consumable ids are requested here, as INAPP.
        mCGPayment.addThreadPool(new Runnable() {
            @Override
            public void run() {
                requestDetailFromType(mProductIdsFormGame, BillingClient.ProductType.INAPP); //消耗型
            }
        });
    }

    private void resetDeductionState() {
        // Nothing happens unless a deduction is pending, so the counter only advances while
        // isDeducted is true.
        if(!isDeducted) return;
        List<String> noConsumable = this.mNonConsumpProductIdsFormGame;
        if(noConsumable == null || noConsumable.size() == 0){
            isDeducted = false;
        }else{
            // With non-consumable ids present, the deducted flag survives one call and clears on
            // the second, and the counter returns to zero. Without them the first call clears it.
            if(deductCount.incrementAndGet() >= 2){
                isDeducted = false;
                deductCount.getAndSet(0);
            }
        }
    }

    /**
     * Clears the start counter only when isBaseDb is true. A false argument does nothing.
     */
    final void resetStartHelper(boolean isBaseDb) {
        if (isBaseDb){
            startHelperCount.getAndSet(0);
        }
    }

    // "reserved" is not part of the report
    final void sendProcessParams(String path,
                                           String productId,
                                           String realRequestId,
                                           String cgRequestId,
                                           String serverId,
                                           String clickId,
                                           CGPayment.PaymentClickType clickType,
                                           String reserved,
                                           CGError error) {
        // Every report is tagged with gateway "googleiap". realRequestId goes in as throughCargo,
        // and cgRequestId is used as the provider id.
        CGPaymentReportLog.Builder reportLogBuilder = new CGPaymentReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .paymentAppId(mPaymentAppId)
                .className(LOG_TAG)
                .throughCargo(realRequestId)
                .path(path)
                .productId(productId)
                .providerId(cgRequestId)
                .gateWay("googleiap");
        if (error != null){
            reportLogBuilder.errorCode(error.getErrCode() ).errorMsg(error.toJsonString());
        }
        // Empty server id, click id and request id are left out of the report rather than sent as
        // empty strings.
        if (!TextUtils.isEmpty(serverId)){
            reportLogBuilder.serverId(serverId);
        }
        if (!TextUtils.isEmpty(clickId)){
            reportLogBuilder.clickId(clickId);
        }
        if (clickType != null){
            reportLogBuilder.clickType(clickType.name());
        }
        if (!TextUtils.isEmpty(cgRequestId)){
            reportLogBuilder.cgRequestId(cgRequestId);
        }

        // Amount and currency are added only when details for this product were already loaded
        // into mSkuDetails. Otherwise the report goes out without a price.
        if(productId != null && mSkuDetails != null && mSkuDetails.containsKey(productId)){
            ProductDetails pd = mSkuDetails.get(productId);
            if(pd != null){
                // INAPP products carry a one-time offer. Every other type is read as a
                // subscription.
                if(pd.getProductType().equals(BillingClient.ProductType.INAPP)){
                    if(pd.getOneTimePurchaseOfferDetails() != null){

                        // getPriceAmountMicros is in millionths of the currency unit, so dividing
                        // by 1000000d gives the display amount: 4990000 micros becomes "4.99". The
                        // double division keeps the fraction that long division would drop.
                        String amount = String.valueOf(pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000d);
                        String currency = pd.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        reportLogBuilder.amount(amount);
                        reportLogBuilder.currencyCode(currency);
                    } else {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.m)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                .className(LOG_TAG)
                                .methodName("sendRequestfromOutSide")
                                .eTag("get_pice")
                                .logs(String.format("sendRequestfromOutSide get_inapp_pice :%s ,%s", productId, "pd.getOneTimePurchaseOfferDetails()==null"))
                                .build());
                    }
                }else{
                    try {
                        // Only the first subscription offer and its first pricing phase are read.
                        // Any missing offer or phase throws, and the catch below logs it and
                        // reports the event without amount or currency.
                        String amount = String.valueOf(pd.getSubscriptionOfferDetails()
                                .get(0) // 使用第一个订阅优惠
                                .getPricingPhases()
                                .getPricingPhaseList()
                                .get(0) // 使用第一个定价阶段
                                .getPriceAmountMicros() / 1000000d);
                        String currency = pd.getSubscriptionOfferDetails()
                                .get(0)
                                .getPricingPhases()
                                .getPricingPhaseList()
                                .get(0)
                                .getPriceCurrencyCode();
                        reportLogBuilder.amount(amount);
                        reportLogBuilder.currencyCode(currency);
                    } catch (Exception e) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.m)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                .className(LOG_TAG)
                                .methodName("sendRequestfromOutSide")
                                .eTag("get_pice")
                                .logs(String.format("sendRequestfromOutSide get_sub_pice :%s", e.getMessage()))
                                .build());
                    }
                }
            }
        }

        // When an unfinished purchase exists for this product, its order id and purchase state are
        // added to the report.
        Purchase pc = getUnfinishedDetails(productId);
        if(pc != null){
            reportLogBuilder.transactionId(pc.getOrderId());
            reportLogBuilder.state(pc.getPurchaseState());
        }
        CGPaymentReportLog reportLog = reportLogBuilder.build();
        CGRum.getInstance().sendEventAction(reportLog.getParamsJson(), RumChannel.Payment);
    }

    /**
     * Looks up the cached details for the product. A missing entry is logged and nothing is sent.
     */
    private void sendPurchaseLogToFacebook(String productId){
        ProductDetails sk = mSkuDetails.get(productId);
        if(sk == null){
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .className(LOG_TAG)
                    .methodName("sendPurchaseLogToFacebook")
                    .eTag("payment-sdk-to-game-callback-buy")
                    .eventParams(productId)
                    .logs(String.format("sdkdetails list not has %s detail", productId))
                    .build());
        } else {
            // These defaults are sent when no price can be read, so the call still goes out with
            // "0.0" and an empty currency.
            String amount = "0.0";
            String currency = "";
            if(sk.getProductType().equals(BillingClient.ProductType.INAPP)) {
                if(sk.getOneTimePurchaseOfferDetails() != null){
                    amount = String.valueOf(sk.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000d);
                    currency = sk.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                } else {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.m)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .className(LOG_TAG)
                            .methodName("sendRequestfromOutSide")
                            .eTag("get_pice")
                            .logs(String.format("sendRequestfromOutSide get_inapp_pice :%s ,%s", productId, "pd.getOneTimePurchaseOfferDetails()==null"))
                            .build());
                }
            } else {
                try {
                    amount = String.valueOf(sk.getSubscriptionOfferDetails()
                            .get(0) // 使用第一个订阅优惠
                            .getPricingPhases()
                            .getPricingPhaseList()
                            .get(0) // 使用第一个定价阶段
                            .getPriceAmountMicros() / 1000000d);
                    currency = sk.getSubscriptionOfferDetails()
                            .get(0) // 使用第一个订阅优惠
                            .getPricingPhases()
                            .getPricingPhaseList()
                            .get(0) // 使用第一个定价阶段
                            .getPriceCurrencyCode();
                } catch (Exception e) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.m)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .className(LOG_TAG)
                            .methodName("sendRequestfromOutSide")
                            .eTag("get_pice")
                            .logs(String.format("sendRequestfromOutSide get_sub_pice :%s", e.getMessage()))
                            .build());
                }
            }
            // The Facebook helper is called by reflection, so this module needs no compile-time
            // dependency on it. If that class or method is absent, the exception is caught and
            // logged, and the purchase flow continues.
            try {
                ReflectionUtils.invokeInstanceMethod(
                        "com.caltanix.sdk.social.facebook.CGFacebookHelper",
                        "logPurchase",
                        new Class[]{String.class, String.class, HashMap.class},
                        new Object[]{amount, currency, new HashMap<String, String>()});
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .className(LOG_TAG)
                        .methodName("sendPurchaseLogToFacebook")
                        .eTag("payment-sdk-to-game-callback-buy")
                        .eventParams(productId)
                        .logs(String.format("%s detail, amount:%s, currency:%s ", productId, amount, currency))
                        .build());
            } catch (Exception e) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .className(LOG_TAG)
                        .methodName("sendPurchaseLogToFacebook")
                        .eTag("payment-sdk-to-game-callback-buy")
                        .logs(String.format("CGFacebookHelper module not support(%s)", e.fillInStackTrace()))
                        .eventParams(productId)
                        .build());
            }
        }
    }
}
