package com.caltanix.sdk.payment.googleiab;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google IAB 支付 Helper。
 */
public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener
{
    static final String LOG_TAG;
    static BillingClient billingClient;
    CGPayment mCGPayment;
    ConcurrentHashMap<String, ProductDetails> mSkuDetails;
    private static final CGGoogleiabHelper instance;
    HashMap<Purchase, Integer> mResendCounter = new HashMap<>();
    private ConcurrentHashMap<String, Purchase> mUnfinishedProds;
    private String mRequestId;


    private boolean mIsFacebookPurchase = false;

    private void consumeInApp(final Purchase purchase, final org.json.JSONObject biParams, final String providerId, final String fpid)
    {
        LogUtil.terminal(new CGNormalReportLog.Builder(
                LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .logType(CGLog.LogType.rum)
                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .className(LOG_TAG)
                .methodName("consumeInApp")
                .eTag("payment-system-to-sdk-callback-buy")
                .eventParams(purchase.toString())
                .logs("consumeInApp:" + purchase.getProducts().get(0))
                .build());

        // Only the first product of the purchase is used; a purchase with several products is
        // keyed, tracked and reported by that first one alone.
        final String sku = purchase.getProducts().get(0);
        // The click id is read from local storage under the sku key. An empty string means no
        // click was recorded, which getClickType maps to unknown.
        final String clickId = getClickId(sku);
        final CGPayment.PaymentClickType clickType = getClickType(clickId);

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The consume result arrives asynchronously on the billing client's callback. Everything
        // below runs there, not on the thread that called consumeInApp.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener()
        {

            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken)
            {
                final int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK)
                {
                    String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                    sendProcessParams("payment_consume_success", sku, "", providerId, "", clickId, clickType, mRequestId, null);

                    LogUtil.terminal(new CGNormalReportLog.Builder(
                            LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .logType(CGLog.LogType.rum)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("checkOngoingPurchases")
                            .eTag("payment_consume_id_verification")
                            .className(LOG_TAG)
                            .logs(String.format("Verification fpid. purchase:%s, payfpid:%s, current fpid:%s", purchase.toString(), obfuscatedAccountId, ContextConstantUtils.getCurrentUser().getUid())).build());

                    // Success goes to the delegate with the fpid found on the purchase itself as
                    // well as the caller's fpid. The account that bought the item can differ from
                    // the one now logged in, as the verification log above records.
                    final String purchaseFpid = obtainPurchasedFpid(purchase);
                    // Offline games report the caller's fpid with PURCHASESUCCESS. Other builds
                    // report the provider id with PURCHASESUCCESSWITHPROVIDERID.
                    if (ContextConstantUtils.IS_OFFLINE_GAMES)
                    {
                        mCGPayment.sendResultToDelegateWithFpid(purchaseFpid, CGPayment.ResultType.PURCHASESUCCESS, sku, fpid);
                    } else {
                        mCGPayment.sendResultToDelegateWithFpid(purchaseFpid, CGPayment.ResultType.PURCHASESUCCESSWITHPROVIDERID, sku, providerId);
                    }

                    sendProcessParams("payment_buy_success", sku, "", providerId, "", clickId, clickType, mRequestId, null);

                    try
                    {
                        biParams.put("type", "googleiap");
                        // This assumes product details were loaded for this sku. If the map has no
                        // entry, skuDetails is null and getTitle throws, which the JSONException
                        // catch does not cover.
                        ProductDetails skuDetails = mSkuDetails.get(purchase.getProducts().get(0));
                        biParams.put("title", skuDetails.getTitle());
                        biParams.put("product_type", skuDetails.getProductType());
                        if (mCGPayment != null)
                            mCGPayment.sendBiPayment(purchase.getProducts().get(0), purchase.getOrderId(), providerId, biParams, null);
                    } catch (org.json.JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // The Facebook purchase log is only sent for Facebook purchases whose sku has
                    // loaded details and whose BI params pass isSendFbPurchaseLog.
                    if (mIsFacebookPurchase)
                    {
                        if (mSkuDetails.containsKey(purchase.getProducts().get(0)))
                        {
                            if (isSendFbPurchaseLog(biParams))
                            {
                                sendPurchaseLogToFacebook(sku);
                            }
                        }
                    }

                    // Cleanup runs only after a successful consume. It removes the stored click
                    // id, the unfinished entry and the resend counter. On failure all three stay,
                    // so a later retry keeps the same click id and count.
                    deleteClickId(sku);
                    if (mUnfinishedProds != null && mUnfinishedProds.size() > 0)
                    {
                        mUnfinishedProds.remove(sku);
                    }
                    if (mResendCounter != null && mResendCounter.containsKey(purchase))
                    {
                        mResendCounter.remove(purchase);
                    }

                } else
                {
                    String debugMessage = result.getDebugMessage();
                    CGError.PaymentError paymentError = new CGError.PaymentError(sku, fpid);
                    paymentError.setmProviderOrderId(obtainProviderId(purchase));

                    // CGError.GoogleBillingConsumeForInApp is a shared constant. setExtra and
                    // setPaymentError change it in place, so concurrent failures can overwrite
                    // each other's details.
                    CGError error = CGError.GoogleBillingConsumeForInApp;
                    error.setExtra(String.format("consume fail,code:%d,msg:%s", responseCode, TextUtils.isEmpty(debugMessage) ? "" : debugMessage));
                    error.setPaymentError(paymentError);

                    sendProcessParams("payment_consume_fail", sku, "", providerId, "", clickId, clickType, mRequestId, error);
                    mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
                    sendProcessParams("payment_buy_fail", sku, "", providerId, "", clickId, clickType, mRequestId, error);
                    logDetailHint(responseCode);
                }
            }

        });

    }

    /**
     * This is the entry point for finishing a purchase. It reports failure at once if the billing
     * client is missing or not ready. Otherwise it picks consume or acknowledge on the payment
     * thread pool.
     */
    private void consumePurchase(final Purchase purchase, final org.json.JSONObject extraInfo, final String providerId, final String fpid)
    {
        final String sku = purchase.getProducts().get(0);
        final String clickId = getClickId(sku);

        // Without a ready client, consume and acknowledge cannot be issued. The failure is
        // reported as consume_fail, then the delegate callback, then buy_fail, in the same order
        // as the async failure paths.
        if (billingClient == null || !billingClient.isReady())
        {
            // The PaymentError here carries an empty fpid, unlike the async failure paths, which
            // pass the caller's fpid.
            CGError.PaymentError paymentError = new CGError.PaymentError(purchase.getProducts().get(0), "");
            paymentError.setmProviderOrderId(obtainProviderId(purchase));
            CGError error = CGError.GoogleBillingClientIsNull;
            error.setPaymentError(paymentError);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .className(LOG_TAG)
                    .methodName("consumePurchase")
                    .eTag("payment-system-to-sdk-callback-buy")
                    .errorCode(error.getErrCode())
                    .logs("consumePurchase failed:" + error.toJsonString())
                    .build());

            sendProcessParams("payment_consume_fail", sku, "", providerId, "", clickId, getClickType(clickId), mRequestId, error);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
            sendProcessParams("payment_buy_fail", sku, "", providerId, "", clickId, getClickType(clickId), mRequestId, error);

            return;
        }

        mCGPayment.addThreadPool(new Runnable()
        {
            @Override
            public void run()
            {
                String productId = purchase.getProducts().get(0);
                // This requires product details for productId to be cached; a missing entry throws
                // a NullPointerException inside the pool task.
                String type = mSkuDetails.get(productId).getProductType();

                // Consumable in-app products are consumed so they can be bought again. Test
                // non-consumable cancel products are consumed too. Everything else, including
                // subscriptions and real non-consumables, is only acknowledged.
                if (type.equals(BillingClient.ProductType.INAPP) && !isNonConsumpProduct(productId))
                {
                    consumeInApp(purchase, extraInfo, providerId, fpid);
                } else if (isTestNonConsumpCancelProduct(productId))
                {
                    // 测试用的非消耗品商品也执行 consume
                    consumeInApp(purchase, extraInfo, providerId, fpid);
                } else
                {
                    consumeSubscription(purchase, extraInfo, providerId, fpid);
                }
            }
        });

    }

    /**
     * This acknowledges a purchase instead of consuming it, so the product stays owned. Only
     * PURCHASED purchases that are not yet acknowledged are handled. Pending or already
     * acknowledged purchases return silently, with no delegate callback and no cleanup.
     */
    private void consumeSubscription(final Purchase purchase, final org.json.JSONObject biParams, final String providerId, final String fpid)
    {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .className(LOG_TAG)
                .methodName("consumeSubscription")
                .eTag("payment-system-to-sdk-callback-buy")
                .eventParams(purchase.toString())
                .logs("consumeSubscription:" + purchase.getProducts().get(0))
                .build());

        final String sku = purchase.getProducts().get(0);

        final String clickId = getClickId(sku);
        final CGPayment.PaymentClickType clickType = getClickType(clickId);

        // 获取 purchaseToken
        String purchaseToken = purchase.getPurchaseToken();

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            if (!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener()
                {

                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result)
                    {
                        int responseCode = result.getResponseCode();
                        // Delivery is only reported after the acknowledge succeeds. A purchase
                        // left unacknowledged is refunded by Google Play, so success is not
                        // reported before this point.
                        if (responseCode == BillingClient.BillingResponseCode.OK)
                        {
                            // 通过校验，可以发货
                            sendProcessParams("payment_consume_success", sku, "", providerId, "", clickId, clickType, mRequestId, null);

                            final String purchaseFpid = obtainPurchasedFpid(purchase);
                            if (ContextConstantUtils.IS_OFFLINE_GAMES)
                            {
                                mCGPayment.sendResultToDelegateWithFpid(purchaseFpid, CGPayment.ResultType.PURCHASESUCCESS, sku, fpid);
                            } else {
                                mCGPayment.sendResultToDelegateWithFpid(purchaseFpid, CGPayment.ResultType.PURCHASESUCCESSWITHPROVIDERID, sku, providerId);
                            }

                            sendProcessParams("payment_buy_success", sku, "", providerId, "", clickId, clickType, mRequestId, null);

                            try
                            {
                                biParams.put("type", "googleiap");
                                // This needs cached details for the sku, for the same reason as in
                                // consumeInApp.
                                ProductDetails skuDetails = mSkuDetails.get(purchase.getProducts().get(0));
                                biParams.put("title", skuDetails.getTitle());
                                biParams.put("product_type", skuDetails.getProductType());
                                if (mCGPayment != null)
                                    mCGPayment.sendBiPayment(purchase.getProducts().get(0), purchase.getOrderId(), providerId, biParams, null);
                            } catch (org.json.JSONException e)
                            {
                                e.printStackTrace();
                            }

                            if (mIsFacebookPurchase)
                            {
                                if (mSkuDetails.containsKey(purchase.getProducts().get(0)))
                                {
                                    if (isSendFbPurchaseLog(biParams))
                                    {
                                        sendPurchaseLogToFacebook(sku);
                                    } else {

                                        LogUtil.terminal(new CGNormalReportLog.Builder(
                                                LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                                .logType(CGLog.LogType.rum)
                                                .logLevel(CGLog.LogLevel.d)
                                                .className(LOG_TAG)
                                                .methodName("consumeSubscription")
                                                .eTag("payment-system-to-sdk-callback-buy")
                                                .eventParams(purchase.toString())
                                                .logs(String.format("facebook LogPurchase not send sku:%s", sku))
                                                .build());
                                    }
                                }
                            }

                            deleteClickId(sku);
                            // Unlike consumeInApp, this checks for the key before removing it. The
                            // effect is the same, since removing an absent key from a
                            // ConcurrentHashMap does nothing.
                            if (mUnfinishedProds != null && mUnfinishedProds.containsKey(sku))
                            {
                                mUnfinishedProds.remove(sku);
                            }
                            if (mResendCounter != null && mResendCounter.containsKey(purchase))
                            {
                                mResendCounter.remove(purchase);
                            }
                        } else
                        {
                            // 校验失败，不能发货
                            CGError error = CGError.GoogleBillingConsumeForSub;
                            String debugMessage = result.getDebugMessage();
                            error.setExtra(String.format("consume fail,code:%d,msg:%s", responseCode, TextUtils.isEmpty(debugMessage) ? "" : debugMessage));
                            CGError.PaymentError paymentError = new CGError.PaymentError(purchase.getProducts().get(0), fpid);
                            paymentError.setmProviderOrderId(obtainProviderId(purchase));
                            error.setPaymentError(paymentError);
                            sendProcessParams("payment_consume_fail", sku, "", providerId, "", clickId, clickType, mRequestId, error);
                            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
                            sendProcessParams("payment_buy_fail", sku, "", providerId, "", clickId, clickType, mRequestId, error);
                            logDetailHint(responseCode);
                        }
                    }
                });
            }
        }
    }


    /**
     * This builds the static billing client with this helper as the purchases listener. Pending
     * purchases are enabled for one-time products. If the build returns null, it retries once with
     * the current activity and resets the helper. A second null reports PAYINITFAIL and returns
     * without connecting.
     */
    final void createBillingClient(final Activity activity, boolean isConstructor)
    {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("createBillingClient")
                .className(LOG_TAG)
                .eTag("createBillingClient")
                .logs("[diandian ] createBillingClient")
                .build());

        PendingPurchasesParams.Builder pendingPurchasesParams = PendingPurchasesParams.newBuilder();
        // The Play Billing Library requires pending purchases to be enabled before build().
        // Without it, build() fails instead of returning a client.
        pendingPurchasesParams.enableOneTimeProducts();
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams.build())
                .build();

        if (billingClient == null)
        {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("connectedGoogleService").className(LOG_TAG).eTag("payment-system-callback-init").logs("[diandian error] google iab reconnect billingClient").build());
            billingClient = BillingClient.newBuilder(ContextConstantUtils.getCurrentActivity())
                    .setListener(this)
                    .enablePendingPurchases(pendingPurchasesParams.build())
                    .build();
            // The reset happens before the second null check, so it runs even when the retry also
            // fails.
            resetStartHelper(isConstructor);

            if (billingClient == null)
            {
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.InitGoogleIabFailed);
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("connectedGoogleService")
                        .className(LOG_TAG)
                        .eTag("payment-system-callback-init")
                        .errorCode(CGError.InitGoogleIabFailed.getErrCode())
                        .logs("[diandian error] google iab connect error:billingClient is null")
                        .build());
                return;
            }
        }
        // This is reached only when a client exists. The connection itself is started
        // asynchronously by startConnection.
        startConnection(isConstructor);
    }


    /**
     * A new click id is only created for a sku with no unfinished purchase. This keeps a resumed
     * purchase tied to its original click. It returns an empty string when sku is null, when the
     * unfinished map is null, or when the sku is already unfinished; that empty value later reads
     * as an unknown click type.
     */
    private String createClickId(String sku)
    {
        if (sku != null && mUnfinishedProds != null && !mUnfinishedProds.containsKey(sku))
        {
            String clickId = DeviceUtils.createUuid();
            // The click id is stored under the sku itself as the key, so each sku holds at most
            // one click id at a time. A new one overwrites the old.
            LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), sku, clickId);
            return clickId;
        } else
        {
            return "";
        }
    }


    /**
     * This reads the Play billing country. The result is only stored when a config comes back; a
     * failed or empty response leaves the previous stored country codes unchanged.
     */
    final void getBillingConfigAsync()
    {
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        // This assumes billingClient has already been created; it is not checked for null here.
        billingClient.getBillingConfigAsync(params, new BillingConfigResponseListener()
        {
            @Override
            public void onBillingConfigResponse(@NonNull BillingResult billingResult, @Nullable BillingConfig billingConfig)
            {
                if (billingConfig != null)
                {
                    String countryCode = billingConfig.getCountryCode();
                    ContextConstantUtils.setNormalKV("country_code_billing", countryCode);
                    sendSdkReportDot(countryCode);

                    // The same country code is also saved as privacy_country_code in persistent
                    // storage, so it outlasts the process, unlike the in-memory KV value.
                    LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), "privacy_country_code", countryCode);

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "country_code_billing:" + countryCode);
                }
            }
        });
    }

    private void deleteClickId(String sku)
    {
        if (sku != null)
        {
            LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), sku);
        }
    }

    private String getClickId(String sku)
    {
        // A missing key returns an empty string, never null.
        return LocalStorageUtils.retrieve(ContextConstantUtils.getCurrentActivity(), sku, "");
    }

    private CGPayment.PaymentClickType getClickType(String clickId)
    {
        // An empty or null click id means the purchase did not start from a click recorded by this
        // helper.
        if (TextUtils.isEmpty(clickId))
        {
            return CGPayment.PaymentClickType.unknown;
        } else
        {
            return CGPayment.PaymentClickType.normal;
        }
    }

    public static CGGoogleiabHelper getInstance()
    {
        return instance;
    }

}
