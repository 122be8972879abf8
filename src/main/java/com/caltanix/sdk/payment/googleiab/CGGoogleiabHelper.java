/*
 * Drives Google Play Billing purchases: it connects the billing client, loads product details for
 * the game's product ids, launches purchases, has each purchase verified by the payment server,
 * then consumes, acknowledges or only reports it. Start-up runs startHelper, connectGoogleService,
 * createBillingClient and startConnection; a successful setup calls requestSKUDetails, which
 * queries in-app then subscription details and ends with PAYINITSUCCESS or PAYINITFAIL. buy needs
 * that setup and a cached product; onPurchasesUpdated passes the bought purchase to sendRequest,
 * whose server reply leads to purchaseCompleted or consumePurchase. The static billingClient,
 * mSkuDetails, mUnfinishedProds and mResendCounter are shared by these steps and by the recovery
 * passes in checkOngoingPurchases.
 */
package com.caltanix.sdk.payment.googleiab;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CallbackObject;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.NetworkExtendedParameters;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.payment.CGPaymentReportConstants;
import com.caltanix.sdk.payment.ListUtils;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.RumChannel;
import com.caltanix.sdk.suiteproxy.CGSPrivacyDataManager;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGPaymentReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google IAB 支付 Helper。
 *
 * Google Play Billing helper. It keeps product details cached by product id, so purchases and
 * reports can read price data, and receives purchase updates as the PurchasesUpdatedListener.
 */
public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {
    /**
     * Same value as the literal "11" that buy passes to CGPayment.upLoadPayload as the channel id
     * when it asks the payment server for a purchase payload.
     */
    private static final String GOOGLE_PROVIDER_ID = "11";

    /**
     * sendRequest, sendRequestFromOutSide and setThroughCargoForOngoingPurchases compare their
     * attempt counts with the literal 3, which matches this value; the limit they enforce comes
     * from those literals.
     */
    private static final int RESEND_TIME = 3;//向服务端发起重发订单请求的次数
    /**
     * Filled by requestDetailFromType in both the in-app and the subscription pass, keyed by
     * product id. startHelper replaces it with an empty map on each start, so details from an
     * earlier start are dropped. buy, sendRequest, the report builders and the consume paths read
     * prices, titles and product types from it, and the consume paths expect their product to be
     * present.
     */
    ConcurrentHashMap<String, ProductDetails> mSkuDetails;//谷歌商品详情列表 存储**SkuDetails 类  方便调用 起支付。

    /**
     * System.nanoTime() of the last buy that got past the duplicate-click guard; the next buy
     * compares its own time with this one in whole seconds.
     */
    private long buyTime;
    /**
     * Set to true by onPurchasesUpdated after a successful deduction. checkOngoingPurchases uses
     * it to pick the report path, "payment_request_for_deliver" instead of
     * "payment_request_unfinished_detail", and resetDeductionState clears it again.
     */
    private boolean isDeducted = false;

    /**
     * True only after onBillingSetupFinished reports OK; onDestroy sets it back to false. buy and
     * canMakePurchases refuse to proceed while it is false.
     */
    boolean mHelperStarted;
    /**
     * Set lazily by connectGoogleService and startHelper from CGPayment.getInstance(); most result
     * callbacks dereference it, so a start or connection attempt must have run before purchases
     * are handled.
     */
    CGPayment mCGPayment;

    /**
     * Purchases currently owned on the billing side, keyed by their first product id, so a second
     * purchase of the same product overwrites the first. Filled by checkOngoingPurchases,
     * updateUnfinishedDetails and onPurchasesUpdated, and emptied per product once a purchase is
     * completed. buy rejects products found here, and sendProcessParams reads transaction id and
     * state from it.
     */
    private ConcurrentHashMap<String, Purchase> mUnfinishedProds;

    /**
     * Formats to "7.1.2.2.0"; it is only written to the log in initialize.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.1.2.2", Integer.valueOf(0));

    static final String LOG_TAG = "CGGoogleiabHelper";
    static String providerId = null;//ProviderID是代表一个渠道的唯一ID 页面商品的providerId
    /**
     * Read after product details load: when true and a user is logged in, requestDetailFromType
     * runs checkOngoingPurchases for that product type. initialize sets it from
     * "is_auto_complete_unfinish_order" and puts it back to true when the key is absent.
     */
    private static boolean isAutoCompleteUnfinishOrder = true;//是否自动补单
    /**
     * Eagerly created single instance returned by getInstance; all instance fields below belong to
     * this one object.
     */
    private static final CGGoogleiabHelper instance = new CGGoogleiabHelper();
    /**
     * Given a new UUID by each sendRequest and setThroughCargoForOngoingPurchases call, and
     * replaced by the server's provider_order_id when a reply carries one. It is passed to
     * sendProcessParams in the reserved slot.
     */
    private String mRequestId;

    /**
     * Set by startHelper after empty strings are removed; requestDetailFromType queries the same
     * id list once as in-app products and once as subscriptions.
     */
    private List<String> mProductIdsFormGame = null;//游戏侧传入的所有商品(Id)列表 消耗型商品id
    //非消耗商品id
    private List<String> mNonConsumpProductIdsFormGame = null;//非消耗型商品

    /**
     * Pass counter for the queryAll mode of checkOngoingPurchases, created by
     * onCheckOnGoingSubscriptOrders with 0 (two passes) or 1 (subscription pass only). A pass that
     * finds it at 0 only increments it; a pass that finds it above 0 sends the list to the
     * delegate. It stays null until onCheckOnGoingSubscriptOrders runs, and each use checks for
     * null.
     */
    private AtomicInteger mAtomicInteger;//计数标识，用来记录成功调用checkOngoingPurchases接口传递商品列表返回给前端的次数
    /**
     * Product of the purchase now in flight, set by buy right before the payload request.
     * onPurchasesUpdated sends only the purchase of this product to sendRequest and names it in
     * failure reports.
     */
    private String mBuyProductid = null;//记录购买的productId
    /**
     * Stored by onUserLogin only for non-empty ids; buy fails with UnsuccessfulPaymentUnLogin
     * while it is empty.
     */
    String mUid = null;

    /**
     * From the "payment_app_id" config key; sent as "appid" in each server request and attached to
     * each payment report.
     */
    private String mPaymentAppId;//唯一支付流水号
    /**
     * Optional "google_publisher" config value, added to verification requests only when
     * non-empty.
     */
    private String mGooglePublisher;//当前使用的运营商

    private boolean mIsUsePaymentUrl = false;
    /**
     * Base payment server address from the "payment_server_url" config key with the in-app
     * callback path cut out. initialize also saves it to local storage, so getPaymentServerUrl can
     * read it back when this static is empty.
     */
    private static String mPaymentServerUrl;
    /**
     * Appended to the base from getPaymentServerUrl when verifying normal and externally supplied
     * purchases; the base needs a trailing slash for the join to form a proper path.
     */
    private String GOOGLEPLAY_IAP_CALLBACK = "callback/googleplayiap/";

    /**
     * Appended to the same base by setThroughCargoForOngoingPurchases, which verifies an owned
     * purchase together with a through-cargo value.
     */
    private String GOOGLEPLAY_POINTS_CALLBACK = "callback/google_points/";

    /**
     * Server id of the last buy that passed its checks; onPurchasesUpdated puts it in the failure
     * reports.
     */
    private String mRequestServerId = null;//玩家创角的ServerID

    /**
     * Counts resetDeductionState calls made while isDeducted is true and non-consumable ids are
     * set; on reaching 2 it clears isDeducted and restarts at 0.
     */
    private AtomicInteger deductCount = new AtomicInteger(0);//统一扣款失败的计数
    /**
     * Incremented on each buy call. A value above 1 within 10 seconds of the last accepted buy
     * rejects the call as a duplicate; failure branches and onPurchasesUpdated set it back to 0,
     * so the next buy counts as a first call.
     */
    private AtomicInteger buyCount = new AtomicInteger(0);//统一平台购买失败的计数

    /**
     * JSON array text of log_purchase.facebook.white_list; isSendFbPurchaseLog searches this text
     * for the quoted user id.
     */
    private String mFbLogPurchaseTestList = null;

    /**
     * Set from "is_trying_start_googleservice". When true, connectGoogleService retries an
     * unavailable Play Services instead of failing at once, and popGoogleServiceUnableError may
     * show the resolution dialog.
     */
    private boolean mIsTryingStartGoogleService = false;//防止反复拉起GooglePlay框的状态记录

    /**
     * Static, so every reference shares one client. createBillingClient builds it, startConnection
     * replaces it on a pool thread, and onDestroy ends the connection and sets it to null; buy,
     * consumePurchase and requestSKUDetails check it for null and isReady before using it.
     */
    static BillingClient billingClient;

    /**
     * Optional currency codes from "currency_white_list"; when non-empty, requestDetailFromType
     * compares the first returned product's currency against it.
     */
    ArrayList<String> mCurrencyWhiteList = null;
    /**
     * Entries of the form "uid=productId" from "test_nonconsume_cannel". A matching entry makes
     * that product be consumed and verified again even when it is listed as non-consumable.
     */
    ArrayList<String> mTestNonConsumeCannelList = null;

    private HashMap<String, String> availableCurrencyList;
    /**
     * Turns on the purchase log sent through the reflectively loaded helper after a successful
     * purchase. initialize reads "send_facebook_purchase" first and then
     * log_purchase.facebook.enable, so the latter wins when both are present.
     */
    private boolean mIsFacebookPurchase = false;
    /**
     * From config "backend_ensure" (default true) and sent to the server with each verification.
     * After a successful verification, true completes the purchase through purchaseCompleted with
     * no billing-client call, while false runs consumePurchase to consume or acknowledge it
     * locally.
     */
    private boolean mIsBackendEnsure = true; //默认使用后台发货
    /**
     * Attempt counts per Purchase object, shared by sendRequest, sendRequestFromOutSide and
     * setThroughCargoForOngoingPurchases. Each call stores the count it read plus one; the entry
     * is removed on completion or when the limit of 3 is hit.
     */
    HashMap<Purchase, Integer> mResendCounter = new HashMap<>();
    /**
     * Starts true and becomes false when the first product of a detail reply has a currency
     * outside mCurrencyWhiteList; buy then fails every purchase with
     * UnsuccessfulPaymentCurrencyUnAvailable. Nothing in this class sets it back to true.
     */
    private boolean mIsInValideCount = true;
    /**
     * Purchase that onPurchasesUpdated has just sent for verification. checkOngoingPurchases skips
     * purchases of the same product, so one purchase is not verified twice at once;
     * cleanLocalPurchaseingObject clears it when the server answers or the request errors.
     */
    private Purchase _purchaseing = null;

    /**
     * Queries owned purchases of one product type, records them in mUnfinishedProds, reports them
     * as receipts, and sends again through sendRequest each one that still needs delivery. With
     * queryAll the owned list goes to the delegate as CHECKSUBSCRIPTORDERLIST, but only from a
     * pass that finds mAtomicInteger above 0; the other pass only increments it. With queryAll
     * false the delegate gets nothing and only recovery runs. Every failure branch follows the
     * same report-or-count rule.
     */
    private void checkOngoingPurchases(final String type, final boolean queryAll) {
        // A missing or unready client, or details not loaded yet, ends the pass. In queryAll mode
        // the reporting pass sends CHECKSUBSCRIPTORDERLISTERROR; otherwise the counter is raised
        // so the next pass reports instead.
        if (billingClient == null || !billingClient.isReady() || mSkuDetails == null) {
            if (queryAll && mAtomicInteger != null && mAtomicInteger.get() > 0) {
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLISTERROR, CGError.GoogleBillingClientIsNull);
            } else {
                if (mAtomicInteger != null) {
                    mAtomicInteger.incrementAndGet();
                }
            }

            // Even a pass that cannot run advances the deduction state, so isDeducted does not
            // stay set merely because billing was not ready.
            resetDeductionState();
            return;
        } else if (mSkuDetails.isEmpty()) {
            if (queryAll && mAtomicInteger != null && mAtomicInteger.get() > 0) {
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLISTERROR, CGError.GoogleBillingRequestSKUDetailListIsNull);
            } else {
                if (mAtomicInteger != null) {
                    mAtomicInteger.incrementAndGet();
                }
            }

            return;
        }

        QueryPurchasesParams purchaseParams = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build();

        billingClient.queryPurchasesAsync(purchaseParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // A non-OK query is reported with response code and debug message joined by a
                // colon; for example code 2 with message "x" becomes the extra "2:x".
                if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
                    CGError cgError = CGError.PaymentSdkAPIExecutionFailed;
                    cgError.setExtra(billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());

                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e).errorCode(cgError.getErrCode())
                            .logs("checkOngoingPurchases onQueryPurchasesResponse error:" + cgError.toJsonString()).build());

                    if (queryAll && mAtomicInteger != null && mAtomicInteger.get() > 0) {
                        mCGPayment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLISTERROR, cgError);
                    } else {
                        if (mAtomicInteger != null) {
                            mAtomicInteger.incrementAndGet();
                        }
                    }

                    return;
                }
                // Created on first use, so the pass can record into it even when no buy or
                // purchase update ran before.
                if (mUnfinishedProds == null) {
                    mUnfinishedProds = new ConcurrentHashMap<>();
                }

                // No owned purchases of this type: the reporting pass still sends whatever the map
                // holds, which can include purchases recorded by the other product type's pass.
                if (list.size() <= 0) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logLevel(CGLog.LogLevel.d).methodName("checkOngoingPurchases")
                            .eTag("payment-system-to-sdk-callback-buy_UNFINISH").className(LOG_TAG).logs(String.format("NOT UNFINISH SKU : %s", type)).build());

                    if (queryAll && mAtomicInteger != null && mAtomicInteger.get() > 0) {
                        mCGPayment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, mapToPurchaseDetailsString(mUnfinishedProds, mSkuDetails));
                    } else {
                        if (mAtomicInteger != null) {
                            mAtomicInteger.incrementAndGet();
                        }
                    }
                    resetDeductionState();
                    return;
                }

                // Every owned purchase becomes one receipt and is stored in mUnfinishedProds under
                // its first product id; this happens before any filtering, so purchases skipped
                // below are still reported and recorded.
                JSONArray reportReceipts = new JSONArray();
                for (Purchase purchase : list) {
                    String productId = purchase.getProducts().get(0);
                    String clickId = getClickId(productId);
                    ProductDetails productDetails = mSkuDetails.get(productId);
                    JSONObject receiptJson = new JSONObject();
                    try {
                        receiptJson.put("click_id", clickId);
                        receiptJson.put("product_id", productId);
                        receiptJson.put("transaction_id", purchase.getOrderId());
                        receiptJson.put("isAcknowledged", purchase.isAcknowledged());
                        // Falls back to the queried type when the product is not cached.
                        receiptJson.put("product_type", productDetails != null ? productDetails.getProductType() : type);
                        receiptJson.put("state", purchase.getPurchaseState());
                        receiptJson.put("autoRenewing", purchase.isAutoRenewing());
                        receiptJson.put("create_ts", purchase.getPurchaseTime());
                        receiptJson.put("provider_order_id", obtainProviderId(purchase));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reportReceipts.put(receiptJson);
                    mUnfinishedProds.put(productId, purchase);
                }
                // All receipts of this pass go out as one payment event; isDeducted picks the
                // path, so a pass right after a deduction is reported as delivery rather than as
                // unfinished detail.
                CGPaymentReportLog.Builder logBuilder = new CGPaymentReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .className(LOG_TAG).paymentAppId(mPaymentAppId);
                logBuilder.response(reportReceipts.toString());
                logBuilder.path(isDeducted ? "payment_request_for_deliver" : "payment_request_unfinished_detail");
                CGRum.getInstance().sendEventAction((logBuilder.build().getParamsJson()), RumChannel.Payment);

                resetDeductionState();

                // In the subscription pass with queryAll, when no non-consumable ids are set and
                // the counter is already above 0, the list is reported here and the pass returns
                // before the recovery loop, so these subscriptions are not sent again. Otherwise
                // the counter is incremented and recovery continues.
                if (type.equals(BillingClient.ProductType.SUBS)) {
                    if (queryAll && (mNonConsumpProductIdsFormGame == null || mNonConsumpProductIdsFormGame.size() <= 0)
                            && mAtomicInteger != null && mAtomicInteger.get() > 0) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logLevel(CGLog.LogLevel.d).methodName("checkOngoingPurchases")
                                .eTag("payment-system-to-sdk-callback-buy").className(LOG_TAG).logs(String.format("NOT UNFINISH SKU : %s", type)).build());
                        mCGPayment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, mapToPurchaseDetailsString(mUnfinishedProds, mSkuDetails));
                        return;
                    }
                    if (mAtomicInteger != null) {
                        mAtomicInteger.incrementAndGet();
                    }
                }

                // Handle the result.
                List<String> pIdsForBackend = new ArrayList<>();
                // Per purchase: skip the product being verified right now, collect completed
                // purchases without a provider id for nonPreorderPurchasesCallback, then send
                // in-app items again unless they are acknowledged non-consumables, and send other
                // types again only when completed and not yet acknowledged.
                for (Purchase purchase : list) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logLevel(CGLog.LogLevel.d).methodName("checkOngoingPurchases")
                            .eTag("payment-system-to-sdk-callback-buy" + "_purchase").className(LOG_TAG)
                            .logs(String.format("checkOngoingPurchases:%s,type:%s,payFpid:%s,userFpid:%s",
                                    purchase.toString(), type, purchase.getAccountIdentifiers().getObfuscatedAccountId(), ContextConstantUtils.getCurrentUser().getUid()))
                            .build());

                    String pid = purchase.getProducts().get(0);//一次只会传递一个productId
                    // The in-flight purchase from onPurchasesUpdated already has a request out, so
                    // a purchase of the same product is skipped instead of sent a second time.
                    if (_purchaseing != null) {
                        if (pid.equals(_purchaseing.getProducts().get(0))) {
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                                    String.format("[7.0.46.0]checkOngoingPurchases hint productId:%s", pid));
                            continue;
                        }
                    }

                    if (TextUtils.isEmpty(obtainProviderId(purchase))) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            pIdsForBackend.add(pid);
                            continue;
                        }
                    }

                    ProductDetails psku = mSkuDetails.get(pid);
                    // A product missing from the cache gives psku null and takes the
                    // subscription-style rule below.
                    if (psku != null && psku.getProductType().equals("inapp")) {
                        //判断非消耗型商品状态
                        if (!(isNonConsumpProduct(pid) && purchase.isAcknowledged()) || isTestNonConsumpCancelProduct(pid)) {
                            sendRequest(purchase, true);
                        }
                    } else {
                        // Subscriptions and uncached products are sent only when completed and not
                        // yet acknowledged; pending or already acknowledged ones are left alone.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            sendRequest(purchase, true);
                        }
                    }
                }

                // The collected ids reach CGPayment in one call after the loop.
                if (!pIdsForBackend.isEmpty()) {
                    nonPreorderPurchasesCallback(pIdsForBackend);
                }

                // The delegate callback is posted to the UI thread because this listener may run
                // on a billing thread. The subscription pass has only counted (above); the in-app
                // pass after it reports the merged list.
                if (queryAll && mAtomicInteger != null && mAtomicInteger.get() > 0 && !type.equals(BillingClient.ProductType.SUBS)) {
                    ContextConstantUtils.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.d).methodName("checkOngoingPurchases")
                                    .eTag("payment-system-to-sdk-callback-buy").className(LOG_TAG).eventParams(type)
                                    .logs(String.format("onGoingOrders:%s", mUnfinishedProds)).build());
                            mCGPayment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, mapToPurchaseDetailsString(mUnfinishedProds, mSkuDetails));
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears the in-flight marker only when it belongs to the given product, so a server answer
     * for another product leaves the current purchase shielded from recovery re-sends.
     */
    private void cleanLocalPurchaseingObject(String productId) {
        if (_purchaseing != null)
            if (productId.equals(_purchaseing.getProducts().get(0)))
                _purchaseing = null;
    }

    private AtomicInteger mAtomicIntegerInit = new AtomicInteger(0);
    /**
     * Start and retry counter shared by startHelper, connectGoogleService and startConnection.
     * startHelper refuses to start while it is above 0; final outcomes such as setup success,
     * detail results and init failures put it back to 0, so a new start is possible.
     */
    AtomicInteger startHelperCount = new AtomicInteger(0);
    AtomicBoolean isTryConnectingGoogleService = new AtomicBoolean(false);

    /**
     * Checks Play Services availability on the current activity; when available it builds and
     * connects the billing client, otherwise it retries start-up or reports the device as unable
     * to pay. isShowBillingError is passed on as the init flag, so only a call with true goes on
     * to load product details and send init results.
     */
    private void connectGoogleService(boolean isShowBillingError) {
        if (mCGPayment == null) {
            mCGPayment = CGPayment.getInstance();
        }

        Activity context = ContextConstantUtils.getCurrentActivity();
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // The first availability result is kept in googleServices and drives the retry rules
        // inside the lambda.
        int googleServices = googleAPI.isGooglePlayServicesAvailable(context);

        if (googleAPI.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            if (mIsTryingStartGoogleService) {
                // Retry mode works on the UI thread. Starting from the 1 that startHelper sets,
                // counts 1, 2 and 3 each retry through CGPayment.startGoogleIapSDK and raise the
                // count; at 4 the error is shown if isShowBillingError is set. While Play Services
                // is updating, retries go on at any count.
                context.runOnUiThread(() -> {
                    try {
                        if (startHelperCount.get() < 4 || googleServices == ConnectionResult.SERVICE_UPDATING) {
                            if (googleServices == ConnectionResult.SERVICE_UNSUPPORTED) {
                                // An unsupported result also shows the Play Services error dialog
                                // fragment before the retry.
                                googleAPI.showErrorDialogFragment(context, googleAPI.isGooglePlayServicesAvailable(context), 0x99);
                            }
                            startHelperCount.incrementAndGet();
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "retry start helper[" + startHelperCount.get() + "]...");
                            mCGPayment.startGoogleIapSDK(Integer.MAX_VALUE, isShowBillingError);
                        } else if (isShowBillingError) {
                            popGoogleServiceUnableError(context, googleAPI, googleServices);
                        }
                    } catch (Exception e) {
                        CGError cgError = CGError.PlatformConfigError;
                        cgError.setExtra("connectGoogleService try reconnect exception:" + e.getMessage());
                        CGRum.getInstance().sendError(LOG_TAG, mCGPayment.getPaymentMethodId(), null, cgError);
                        mCGPayment.setResultOnUiThread(CGPayment.ResultType.FAIL, cgError);
                    }
                });
            } else {
                // Without retry mode the count is cleared and the error shown at once, but only
                // when isShowBillingError is set; otherwise the unavailable state is not reported
                // here.
                if (isShowBillingError) {
                    startHelperCount.getAndSet(0);
                    popGoogleServiceUnableError(context, googleAPI, googleServices);
                }
            }
        } else {
            createBillingClient(context, isShowBillingError);
        }
    }


    /**
     * Consumes a verified in-app purchase so the product can be bought again, then reports success
     * to the delegate, the payment reports and BI, optionally sends the purchase log through the
     * reflective helper, and clears the local state kept for that product. biParams is the
     * server's verification data and gets the product title and type added.
     */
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

        // The click id stored when buy started this product ties the reports to that buy; an empty
        // id gives click type unknown.
        final String sku = purchase.getProducts().get(0);
        final String clickId = getClickId(sku);
        final CGPayment.PaymentClickType clickType = getClickType(clickId);

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener()
        {

            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken)
            {
                final int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK)
                {
                    String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                    // Consume success and buy success go out as two separate events around the
                    // delegate callback.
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

                    final String purchaseFpid = obtainPurchasedFpid(purchase);
                    // Offline games get the fpid argument, which is the server's through-cargo, as
                    // the last value; online games get the provider id.
                    if (ContextConstantUtils.IS_OFFLINE_GAMES)
                    {
                        mCGPayment.sendResultToDelegateWithFpid(purchaseFpid, CGPayment.ResultType.PURCHASESUCCESS, sku, fpid);
                    } else {
                        mCGPayment.sendResultToDelegateWithFpid(purchaseFpid, CGPayment.ResultType.PURCHASESUCCESSWITHPROVIDERID, sku, providerId);
                    }

                    sendProcessParams("payment_buy_success", sku, "", providerId, "", clickId, clickType, mRequestId, null);

                    try
                    {
                        // The product must be in mSkuDetails here, since its title and type are
                        // read straight from the lookup.
                        biParams.put("type", "googleiap");
                        ProductDetails skuDetails = mSkuDetails.get(purchase.getProducts().get(0));
                        biParams.put("title", skuDetails.getTitle());
                        biParams.put("product_type", skuDetails.getProductType());
                        if (mCGPayment != null)
                            mCGPayment.sendBiPayment(purchase.getProducts().get(0), purchase.getOrderId(), providerId, biParams, null);
                    } catch (org.json.JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // The purchase log needs the flag on, the product cached, and
                    // isSendFbPurchaseLog to allow the current data.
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

                    // Local state is cleared only after the reports, because sendProcessParams
                    // reads the transaction id and state of the same product from
                    // mUnfinishedProds.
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
                    // A failed consume is reported as GoogleBillingConsumeForInApp with code and
                    // message; for example code 8 with no message gives "consume
                    // fail,code:8,msg:". The purchase stays in mUnfinishedProds, so a later
                    // checkOngoingPurchases pass can pick it up again.
                    String debugMessage = result.getDebugMessage();
                    CGError.PaymentError paymentError = new CGError.PaymentError(sku, fpid);
                    paymentError.setmProviderOrderId(obtainProviderId(purchase));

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
     * Finishes a verified purchase on the billing side when backend delivery is off. With a
     * missing or unready client it fails at once; otherwise it runs on CGPayment's thread pool and
     * picks consume or acknowledge by product type.
     */
    private void consumePurchase(final Purchase purchase, final org.json.JSONObject extraInfo, final String providerId, final String fpid)
    {
        final String sku = purchase.getProducts().get(0);
        final String clickId = getClickId(sku);

        // Same failure reporting as a failed consume: consume_fail and buy_fail events with a
        // PURCHASEFAIL callback between them.
        if (billingClient == null || !billingClient.isReady())
        {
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
                // The product type comes from mSkuDetails, so the product must have been cached by
                // a detail query.
                String type = mSkuDetails.get(productId).getProductType();

                // Consumable in-app products are consumed; non-consumable in-app products and
                // subscriptions go to consumeSubscription, which acknowledges them instead, so
                // they stay owned.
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
     * Acknowledges a purchase that stays owned, such as a subscription or a non-consumable, then
     * reports success exactly as consumeInApp does. A purchase that is pending or already
     * acknowledged causes no billing call and no result at all.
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

        // Only completed purchases are acknowledged.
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
                        // Acknowledgement succeeded: same reports, BI data and cleanup as a
                        // successful consume.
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
                                ProductDetails skuDetails = mSkuDetails.get(purchase.getProducts().get(0));
                                biParams.put("title", skuDetails.getTitle());
                                biParams.put("product_type", skuDetails.getProductType());
                                if (mCGPayment != null)
                                    mCGPayment.sendBiPayment(purchase.getProducts().get(0), purchase.getOrderId(), providerId, biParams, null);
                            } catch (org.json.JSONException e)
                            {
                                e.printStackTrace();
                            }

                            // Unlike consumeInApp, a skipped purchase log is written to the log
                            // here.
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

                            // Cleanup follows the reports, so sendProcessParams still found the
                            // transaction id above.
                            deleteClickId(sku);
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
                            // The failure extra follows the consume format, e.g. code 6 with
                            // message "m" gives "consume fail,code:6,msg:m".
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
     * Builds the listener-bound client with pending one-time purchases enabled, retries the build
     * once with the current activity if it came back null, then starts the connection.
     * isConstructor is passed on as startConnection's init flag, which decides whether product
     * details are queried after setup.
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
        pendingPurchasesParams.enableOneTimeProducts();
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams.build())
                .build();

        // When the retry also yields null, PAYINITFAIL is sent with InitGoogleIabFailed and no
        // connection is tried.
        if (billingClient == null)
        {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("connectedGoogleService").className(LOG_TAG).eTag("payment-system-callback-init").logs("[diandian error] google iab reconnect billingClient").build());
            billingClient = BillingClient.newBuilder(ContextConstantUtils.getCurrentActivity())
                    .setListener(this)
                    .enablePendingPurchases(pendingPurchasesParams.build())
                    .build();
            // Clears the start counter only for an init call.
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
        // startConnection runs on a pool thread and builds its own client from the main activity,
        // replacing the one built here.
        startConnection(isConstructor);
    }



    /**
     * Creates and stores a new click id for a product that has no owned purchase; returns "" when
     * the product id or the unfinished map is null or when the product is already owned.
     */
    private String createClickId(String sku)
    {
        if (sku != null && mUnfinishedProds != null && !mUnfinishedProds.containsKey(sku))
        {
            String clickId = DeviceUtils.createUuid();
            // Stored in local storage under the product id, so getClickId finds it across the
            // asynchronous purchase steps until deleteClickId wipes it.
            LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), sku, clickId);
            return clickId;
        } else
        {
            return "";
        }
    }



    /**
     * Reads the billing country from Play Billing and stores it in the shared key-value store, in
     * local storage as privacy_country_code, and in a report dot. A null config is ignored; the
     * response code is not checked.
     */
    final void getBillingConfigAsync()
    {
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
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

                    LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), "privacy_country_code", countryCode);

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "country_code_billing:" + countryCode);
                }
            }
        });
    }


    /**
     * Removes the stored click id; called after a purchase is completed, cancelled or failed.
     */
    private void deleteClickId(String sku)
    {
        if (sku != null)
        {
            LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), sku);
        }
    }


    /**
     * Returns "" when no click id is stored for the product.
     */
    private String getClickId(String sku)
    {
        return LocalStorageUtils.retrieve(ContextConstantUtils.getCurrentActivity(), sku, "");
    }


    /**
     * An empty id gives unknown and any other gives normal, so reports mark purchases that have no
     * stored click id.
     */
    private CGPayment.PaymentClickType getClickType(String clickId)
    {
        if (TextUtils.isEmpty(clickId))
        {
            return CGPayment.PaymentClickType.unknown;
        } else
        {
            return CGPayment.PaymentClickType.normal;
        }
    }


    /**
     * Returns the eagerly built instance; there is no lazy creation.
     */
    public static CGGoogleiabHelper getInstance()
    {
        return instance;
    }


    /**
     * Picks the base payment address in this order: CGPayment's current url, the stored
     * domain_key_payment_server_url, the configured mPaymentServerUrl (loaded from
     * payment_server_url storage if empty), then the first-domain url from CGPayment or storage.
     * Returns "" when all are empty.
     */
    private String getPaymentServerUrl() {
        String paymentServerUrl = CGPayment.getInstance().getPaymentUrl();
        if (TextUtils.isEmpty(paymentServerUrl)) {
            paymentServerUrl = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "domain_key_payment_server_url", "");
        }
        // The first two sources are returned as they are; only the configured url gets a trailing
        // slash added.
        if (!TextUtils.isEmpty(paymentServerUrl)) {
            return paymentServerUrl;
        }
        if (TextUtils.isEmpty(mPaymentServerUrl)) {
            mPaymentServerUrl = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "payment_server_url", "");
            if (!TextUtils.isEmpty(mPaymentServerUrl)) {
                // Stripping the callback path lets callers append GOOGLEPLAY_IAP_CALLBACK without
                // doubling it; for example "base/callback/googleplayiap/" becomes "base/".
                mPaymentServerUrl = mPaymentServerUrl.replace(GOOGLEPLAY_IAP_CALLBACK, "");
            }
        }
        if (!TextUtils.isEmpty(mPaymentServerUrl)) {
            // E.g. "base" becomes "base/", so callers build "base/callback/googleplayiap/".
            if (!mPaymentServerUrl.endsWith("/")) {
                mPaymentServerUrl = mPaymentServerUrl + "/";
            }
            return mPaymentServerUrl;
        }
        paymentServerUrl = CGPayment.getInstance().getPaymentFirstDomainUrl();
        if (TextUtils.isEmpty(paymentServerUrl)) {
            paymentServerUrl = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "first_domain_key_payment_server_url", "");
        }
        if (TextUtils.isEmpty(paymentServerUrl)) {
            paymentServerUrl = "";
        }
        return paymentServerUrl;
    }


    /**
     * Null-safe lookup in mUnfinishedProds; returns null for a null id, a missing map or a product
     * that is not owned.
     */
    private Purchase getUnfinishedDetails(String productId) {
        Purchase purchase = null;
        if (productId != null && mUnfinishedProds != null && mUnfinishedProds.containsKey(productId)) {
            purchase = mUnfinishedProds.get(productId);
        }
        return purchase;
    }


    /**
     * Linear scan of the game's non-consumable ids; a null or empty list always gives false.
     */
    private boolean isNonConsumpProduct(String productId) {
        boolean is_non_consump_product = false;
        if (mNonConsumpProductIdsFormGame != null && mNonConsumpProductIdsFormGame.size() > 0) {
            for (String nonConsumProductId : mNonConsumpProductIdsFormGame) {
                if (nonConsumProductId.equals(productId)) {
                    is_non_consump_product = true;
                    break;
                }
            }
        }
        return is_non_consump_product;
    }


    /**
     * Decides whether the purchase log is sent: data without is_test, with is_test other than 1,
     * or with an unreadable is_test always sends; with is_test 1 it sends only if the current uid
     * appears in the white list text as a quoted string, e.g. uid 42 matches an array holding
     * "42".
     */
    private boolean isSendFbPurchaseLog(JSONObject paramJson) {
        if (!paramJson.has("is_test")) {
            return true;
        }
        try {
            if (paramJson.getInt("is_test") != 1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
        UserInfo currentUser = ContextConstantUtils.getCurrentUser();
        String paymentSid;
        if (null == currentUser) {
            paymentSid = "";
        } else {
            paymentSid = currentUser.getUid();
        }
        if (mFbLogPurchaseTestList == null) {
            return false;
        }
        if (mFbLogPurchaseTestList.contains(String.format("\"%s\"", paymentSid))) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .className(LOG_TAG)
                    .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("isSendFbPurchaseLog")
                    .eTag("payment-system-to-sdk-callback-buy")
                    .eventParams(paramJson.toString())
                    .logs(String.format("facebook LogPurchase send in the test list uid:%s", paymentSid))
                    .build());
            return true;
        }
        return false;
    }


    /**
     * True when some "uid=productId" entry names both the current user's uid and this product; for
     * example "42=gold" matches only uid 42 buying gold. Returns false when the list is null or
     * empty.
     */
    private boolean isTestNonConsumpCancelProduct(String productId) {
        if (mTestNonConsumeCannelList != null && mTestNonConsumeCannelList.size() > 0) {
            String paymentSid = ContextConstantUtils.getCurrentUser().getUid();
            for (String testPaymentSidProdId : mTestNonConsumeCannelList) {
                String[] uidProdIdArr = testPaymentSidProdId.split("=");
                if (uidProdIdArr[0].equals(paymentSid) && uidProdIdArr[1].equals(productId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Writes an explanatory debug log for a Play Billing response code; 0 writes nothing, and
     * codes outside the listed ones get "unknown error". It has no effect on control flow.
     */
    final void logDetailHint(int code) {
        if (code == 0) {
            return;
        }
        StringBuilder errHint = new StringBuilder();
        errHint.append("google pay error hint! error code: ").append(code).append(" ， error reason: ");

        switch (code) {
            case 1:
                errHint.append("user pressed back or canceled a dialog");
                break;
            case 2:
                errHint.append("\n an error occurs in relation to the devices network connectivity, please check your device.");
                break;
            case 3:
                errHint.append("\n the version for the Billing API is not supported for the requested type "
                        + " or the user is not eligible for in-app billing.");
                break;
            case 4:
                errHint.append("the user attempts to purchases a product that is not available for purchase,\n" +
                        "please checkthe if product ID in your REQUEST_PURCHASE request is misspelled,\n" +
                        "or the product is not published in the application's product list");
                break;
            case 5:
                errHint.append("the user are trying to send in-app billing request, \n" +
                        "but the application is not yet in its listing announcement com.Android.Vending.BILLING permissions.\n" +
                        "Or the application was not signed correctly, or that user sent a malformed request, \n" +
                        "such as a request that lacks a Bundle key or that uses an unrecognized request type");
                break;
            case 6:
                errHint.append("an error occurs during the API action being executed, \n" +
                        "if you try to buy an item yourself, which Google Wallet does not allow.");
                break;
            case 7:
                errHint.append("the user attempts to purchases an item that they already own,\n" +
                        "please try restart the game to get the item");
                break;
            case 8:
                errHint.append("the user attempts to consume an item that they do not currently own，\n" +
                        "please check if there are unfinished orders.");
                break;
            case -1:
                errHint.append("play store service is not connected now,  \n " +
                        "it could Play Store have been updated in the background while your app was still running, please try again later.");
                break;
            case -2:
                errHint.append("requested feature is not supported by Play Store on the current device, \n" +
                        "please try to update google service");
                break;
            default:
                errHint.append("unknown error");
        }
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .className(LOG_TAG)
                .logs(errHint.toString())
                .build());
    }


    /**
     * Passes product ids of completed purchases that carry no provider id to CGPayment in one
     * batch; when mCGPayment is null it only logs.
     */
    private void nonPreorderPurchasesCallback(List<String> purchaseStrList) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.m)
                .methodName("nonPreorderPurchasesCallback")
                .className(LOG_TAG)
                .logs(String.format("nonPreorderPurchasesCallback_Callback:%s", new JSONArray(purchaseStrList)))
                .build());
        if (mCGPayment != null) {
            mCGPayment.onNonPreOrderPurchasesCallback(purchaseStrList);
        }
    }


    private String obtainProviderId(Purchase purch) {
        String providerId = null;
        String identifier = purch.getAccountIdentifiers().getObfuscatedProfileId();
        if (!TextUtils.isEmpty(identifier)) {
            providerId = identifier;
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("getAccountIdentifiers providerId:%s",providerId));
        }else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "nothing");
        }
        return providerId;
    }


    private String obtainPurchasedFpid(Purchase purch) {
        String fpid = null;
        String identifier = purch.getAccountIdentifiers().getObfuscatedAccountId();
        if (!TextUtils.isEmpty(identifier)) {
            fpid = identifier;
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("getAccountIdentifiers purchasedFpid:%s",fpid));
        }else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "nothing");
        }
        return fpid;
    }


    /**
     * Reports PAYINITFAIL. In retry mode with a user-resolvable code it first shows the Play
     * Services resolution dialog and reports GoogleServiceUnavailableToPurchase; otherwise it
     * reports DeviceUnSupportGoogleService.
     */
    final void popGoogleServiceUnableError(Activity activity, GoogleApiAvailability availability, int code) {
        CGError payInitErrorWithCode = CGError.DeviceUnSupportGoogleService;
        if (mIsTryingStartGoogleService && availability.isUserResolvableError(code)) {
            Dialog errDialog = availability.getErrorDialog(activity, code, 2404);
            errDialog.show();
            payInitErrorWithCode = CGError.GoogleServiceUnavailableToPurchase;
        }
        mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, payInitErrorWithCode);
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .errorCode(payInitErrorWithCode.getErrCode())
                .thirdSdkErrorCode(String.valueOf(code))
                .logs("google service is not availability:" + payInitErrorWithCode.toJsonString())
                .build());
    }


    /**
     * Reads the purchase's own account id and completes it through purchaseCompletedWithFpid.
     */
    private void purchaseCompleted(Purchase purchases, JSONObject jsonPara, String providerId, String fpid) {
        String purchasedFpid = obtainPurchasedFpid(purchases);
        purchaseCompletedWithFpid(purchasedFpid, purchases, jsonPara, providerId, fpid);
    }


    /**
     * Completes a verified purchase when the server handles delivery: it reports success to the
     * delegate, the payment reports and BI, optionally sends the purchase log, then clears the
     * click id, the unfinished entry and the resend count. It makes no consume or acknowledge call
     * on the billing client.
     */
    private void purchaseCompletedWithFpid(String purchasedFpid, Purchase purchases, JSONObject jsonPara, String providerId, String fpid) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.m)
                .methodName("purchaseCompleted")
                .logs("start purchaseCompleted，IsBackendEnsure is true")
                .build());

        String productId = purchases.getProducts().get(0);
        String tmpClickId = getClickId(productId);
        CGPayment.PaymentClickType clickType = getClickType(tmpClickId);

        // Offline games get the fpid argument, which is the through-cargo; online games get the
        // provider id.
        if (ContextConstantUtils.IS_OFFLINE_GAMES) {
            mCGPayment.sendResultToDelegateWithFpid(purchasedFpid, CGPayment.ResultType.PURCHASESUCCESS, productId, fpid);
        } else {
            mCGPayment.sendResultToDelegateWithFpid(purchasedFpid, CGPayment.ResultType.PURCHASESUCCESSWITHPROVIDERID, productId, providerId);
        }

        String extraInfo = "";

        //bi
        sendProcessParams("payment_buy_success", productId, fpid, providerId, extraInfo, tmpClickId, clickType, mRequestId, null);
        try {
            jsonPara.put("type", "googleiap");
            // A product missing from the cache only leaves title and type out of the BI data.
            ProductDetails detail = mSkuDetails.get(purchases.getProducts().get(0));
            if (detail != null) {
                jsonPara.put("title", detail.getTitle());
                jsonPara.put("product_type", detail.getProductType());
            }
            if (mCGPayment != null) {
                mCGPayment.sendBiPayment(purchases.getProducts().get(0),
                        purchases.getOrderId(),
                        providerId,
                        jsonPara,
                        null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mIsFacebookPurchase && mSkuDetails.containsKey(purchases.getProducts().get(0))) {
            if (isSendFbPurchaseLog(jsonPara)) {
                sendPurchaseLogToFacebook(productId);
            }
        }

        // Cleared after the reports, because sendProcessParams reads the transaction id from
        // mUnfinishedProds.
        deleteClickId(productId);

        if (mUnfinishedProds != null && !mUnfinishedProds.isEmpty()) {
            mUnfinishedProds.remove(productId);
        }

        // Removing the count means a later verification of the same Purchase object starts again
        // at 0.
        if (mResendCounter != null) {
            mResendCounter.remove(purchases);
        }

    }


    /**
     * Rewrites a price that starts with "$" to show the given currency. Examples: ("$1.99", "USD",
     * "USD") gives "USD$1.99"; ("$1.99", "USD", "CAD") gives "CAD1.99"; a price not starting with
     * "$", or a null currency, comes back unchanged.
     */
    private String replaceCurrencySymbol(String tmpPrice, String dollar, String currency) {
        if (tmpPrice.startsWith("$") && currency != null) {
            if (currency.equals(dollar)) {
                tmpPrice = currency + tmpPrice;
            } else if (!tmpPrice.startsWith(currency)) {
                tmpPrice = tmpPrice.replace("$", currency);
            }
        }
        return tmpPrice;
    }


    /**
     * Queries details for all game product ids as the given type and caches what comes back. The
     * in-app pass chains a subscription pass with the same ids whatever its own result, and the
     * subscription pass decides the init result: PAYINITSUCCESS with the cached products, or
     * PAYINITFAIL when neither pass cached anything.
     */
    private void requestDetailFromType(List<String> productIdFromGames, String type) {

        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        // Each id becomes one product entry of the requested type; ids of the other type are
        // simply absent from that pass's reply.
        for (String skuid : productIdFromGames) {
            skuList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuid)
                    .setProductType(type)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(skuList)
                        .build();

        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {

                int responseCode = billingResult.getResponseCode();

                // Both passes add to the same map, so a product id returned by both keeps the
                // later entry.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (mSkuDetails == null) {
                        // Sized from the game list plus one; this needs mProductIdsFormGame, which
                        // startHelper set.
                        mSkuDetails = new ConcurrentHashMap<>(mProductIdsFormGame.size() + 1);
                    }

                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("requestDetailFromType_start")
                            .className(LOG_TAG)
                            .eTag("payment-system-to-sdk-callback-buy")
                            .eventParams(mProductIdsFormGame.toString())
                            .currentState("success")
                            .logs(String.format("Retrieved %s products information, responseCode %d\n  count: %s", type.equals("inapp") ? "in-app" : "subscription", responseCode, list.size()))
                            .build());

                    // When a currency whitelist is set, the first product's currency must be in it
                    if (mCurrencyWhiteList != null && mCurrencyWhiteList.size() > 0 && list.size() > 0) {
                        // Only the first returned product is tested. Its currency comes from the
                        // one-time offer for in-app products and from the first offer's first
                        // pricing phase for subscriptions; with neither, the currency stays null
                        // and the test fails.
                        ProductDetails details = list.get(0);
                        String detailPriceCurrency = null;
                        if (type.equals("inapp") && details.getOneTimePurchaseOfferDetails() != null) {
                            detailPriceCurrency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        }
                        if (type.equals("subs") && details.getSubscriptionOfferDetails() != null && details.getSubscriptionOfferDetails().size() > 0) {
                            ProductDetails.PricingPhases phases = details.getSubscriptionOfferDetails().get(0).getPricingPhases();
                            detailPriceCurrency = phases.getPricingPhaseList().get(0).getPriceCurrencyCode();
                        }
                        if (!mCurrencyWhiteList.contains(detailPriceCurrency)) {
                            mIsInValideCount = false;
                        }
                    }

                    for (ProductDetails details : list) {
                        mSkuDetails.put(details.getProductId(), details);
                    }

                    UserInfo user = ContextConstantUtils.getCurrentUser();
                    // Owned purchases of this type are recovered right after its details load,
                    // because checkOngoingPurchases returns early while the detail cache is empty.
                    if (isAutoCompleteUnfinishOrder && user != null) {
                        checkOngoingPurchases(type, false);
                    }
                } else {
                    // A failed query clears the start counter so startHelper can run again; the
                    // chained pass below still runs.
                    startHelperCount.getAndSet(0);
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .thirdSdkErrorCode(String.valueOf(responseCode))
                            .errorCode(CGError.InitGoogleIabFailed.getErrCode())
                            .className(LOG_TAG)
                            .logs(String.format("queryProductDetailsAsync error，type:%s,responseCode:%s,Message:%s", type, responseCode, billingResult.getDebugMessage()))
                            .build());

                    logDetailHint(responseCode);
                }

                // Worked cases: in-app OK with 3 products and subscriptions failing still ends in
                // PAYINITSUCCESS with 3 products; both failing ends in PAYINITFAIL carrying the
                // subscription pass's code and message.
                if ("inapp".equals(type)) {
                    requestDetailFromType(mProductIdsFormGame, "subs");
                } else if ("subs".equals(type)) {
                    if (mSkuDetails == null || mSkuDetails.isEmpty()) {
                        startHelperCount.getAndSet(0);
                        String errorMessage = billingResult.getDebugMessage();
                        CGError initErrorJson = CGError.InitGoogleIabFailed;
                        // For code 5 with no debug message the extra reads "request sdkDetails
                        // error,responseCode:5,debugmessage:null -".
                        initErrorJson.setExtra(String.format("request sdkDetails error,responseCode:%d,debugmessage:%s -", responseCode, TextUtils.isEmpty(errorMessage) ? "null" : errorMessage, type));

                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("requestDetailFromType")
                                .eTag("payment-system-to-sdk-callback-buy")
                                .errorCode(initErrorJson.getErrCode())
                                .eventParams(list != null ? list.toString() : "")
                                .logs(initErrorJson.toJsonString())
                                .build());

                        mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, initErrorJson);
                    } else {
                        // The delegate receives the JSON array built by mapToProductDetailsString.
                        String sdkDetailsString = mapToProductDetailsString(mSkuDetails);
                        startHelperCount.getAndSet(0);
                        mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITSUCCESS, sdkDetailsString);

                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("requestDetailFromType_PAYINITSUCCESS")
                                .eTag("payment-system-to-sdk-callback-buy")
                                .className(LOG_TAG)
                                .logs("PAYINITSUCCESS " + sdkDetailsString)
                                .build());
                    }
                }
            }

        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,listener);
    }



    /**
     * Checks that game product ids exist and the client is ready, reporting PAYINITFAIL and
     * clearing the start counter otherwise, then starts the in-app detail query on CGPayment's
     * thread pool.
     */
    final void requestSKUDetails() {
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

        // A client that is not ready fails init here instead of waiting for a connection.
        if (billingClient == null || !billingClient.isReady()) {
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

        // Only the in-app query starts here; the subscription query starts from the in-app
        // callback.
        mCGPayment.addThreadPool(new Runnable() {
            @Override
            public void run() {
                requestDetailFromType(mProductIdsFormGame, BillingClient.ProductType.INAPP); //消耗型
            }
        });
    }


    /**
     * Clears isDeducted after a deduction once enough recovery passes have run: at once when no
     * non-consumable ids are set, otherwise on the second call. Example: with non-consumables set,
     * the first call raises deductCount to 1 and keeps the flag; the second reaches 2, clears the
     * flag and resets the count.
     */
    private void resetDeductionState() {
        if(!isDeducted) return;
        List<String> noConsumable = this.mNonConsumpProductIdsFormGame;
        if(noConsumable == null || noConsumable.size() == 0){
            isDeducted = false;
        }else{
            if(deductCount.incrementAndGet() >= 2){
                isDeducted = false;
                deductCount.getAndSet(0);
            }
        }
    }


    /**
     * Only an init call clears the start counter; other calls leave it unchanged.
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
        // Builds one payment report event for a purchase step. realRequestId becomes the
        // through-cargo, cgRequestId fills both the provider id and the request id, serverId and
        // clickId are added only when non-empty, and price, currency, transaction id and state are
        // looked up from the caches for productId.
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

        if(productId != null && mSkuDetails != null && mSkuDetails.containsKey(productId)){
            ProductDetails pd = mSkuDetails.get(productId);
            if(pd != null){
                if(pd.getProductType().equals(BillingClient.ProductType.INAPP)){
                    if(pd.getOneTimePurchaseOfferDetails() != null){

                        // Amount is micros divided by a million, as a double string: 1990000
                        // micros gives "1.99", 5000000 gives "5.0".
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
                    // Subscriptions use the first offer's first pricing phase; any missing part
                    // throws, is caught and logged, and the event goes out without amount and
                    // currency.
                    try {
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

        // Transaction id and state come from mUnfinishedProds, which is why callers report before
        // removing the product from it.
        Purchase pc = getUnfinishedDetails(productId);
        if(pc != null){
            reportLogBuilder.transactionId(pc.getOrderId());
            reportLogBuilder.state(pc.getPurchaseState());
        }
        CGPaymentReportLog reportLog = reportLogBuilder.build();
        CGRum.getInstance().sendEventAction(reportLog.getParamsJson(), RumChannel.Payment);
    }


    /**
     * Sends the purchase amount and currency to the reflectively called logPurchase method. An
     * uncached product only logs an error; missing offer data leaves amount "0.0" and currency ""
     * in place.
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
            try {
                // Called by class and method name; if the helper class named in the call is absent
                // or the call fails, the exception is caught and logged, and the payment flow
                // continues.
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


    // Sends the purchase to the payment server for verification; failed attempts re-send
    // until the resend counter reaches 3, after which the purchase is reported as failed.
    private void sendRequest(final Purchase purchase, final boolean needConsumePurchase) {
        // Reads the attempt count before storing it plus one. Trace: the first call reads 0 and
        // sends; failures re-enter with 1 and 2 and send again; the fourth call reads 3 and
        // reports FailedToConnectPaymentServer. So at most three requests go out for one purchase.
        final int resendCounter = mResendCounter.containsKey(purchase) ? mResendCounter.get(purchase) : 0;

        final UserInfo userInfo = ContextConstantUtils.getCurrentUser();
        String providerOrderId = obtainProviderId(purchase);
        // Provider id, or "" when there is none; sent as cg_request_id and, when non-empty, also
        // as provider_order_id.
        final String cargo = TextUtils.isEmpty(providerOrderId)?"":providerOrderId;
        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG,String.format("sendRequest provider_order_id :%s",cargo));
        final String skuId = purchase.getProducts().get(0);
        final String priceTierId = getClickId(skuId);
        final CGPayment.PaymentClickType clickType = CGPayment.PaymentClickType.normal;
        final CGError.PaymentError paymentError = new CGError.PaymentError(purchase.getProducts().get(0), "");
        paymentError.setmProviderOrderId(obtainProviderId(purchase));
        // Each call gives the shared request id a new UUID, which the reports of this attempt use
        // unless the server reply replaces it.
        mRequestId = DeviceUtils.createUuid();
        mResendCounter.put(purchase, resendCounter + 1);

        final String signature = purchase.getSignature();
        // Signature and original JSON are sent unchanged as signature and signed_data for the
        // server to check.
        final String signedData = purchase.getOriginalJson();

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sendRequest signedData:" + signedData);
        // purchaseState 4 in the raw JSON is what this code treats as still being debited
        // (GoogleIabDebiting): the purchase is failed without a request, and the count raised
        // above stays raised.
        if (!TextUtils.isEmpty(signedData)) {
            JsonElement jsonElement = JsonParser.parseString(signedData);
            JsonObject originalJsonObject = jsonElement.getAsJsonObject();
            if (originalJsonObject.has("purchaseState")) {
                int purchaseState = originalJsonObject.get("purchaseState").getAsInt();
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

        // Verification start is reported before the count check, so the final attempt also logs a
        // start.
        sendProcessParams("payment_verification_start", skuId, "", cargo, "", priceTierId,
                clickType, mRequestId, null);

        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "sendRequest throughcargo:" + cargo);
        // Count 3 means three requests already failed; the purchase is failed and its count
        // removed, so a later pass starts over at 0.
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
        params.put("uid", TextUtils.isEmpty(obfuscatedAccountId) ? ContextConstantUtils.getCurrentUser().getUid() : obfuscatedAccountId);
        params.put("product_id", skuId);
        params.put("cg_request_id", cargo);
        params.put("signature", signature);
        params.put("signed_data", signedData);
        // cargo is a String, so the BI amount comes from the cached product rather than from
        // external purchase data.
        params.put("bi_data", createBaseDateToBiPayment(skuId,cargo).toString());
        if (!TextUtils.isEmpty(mGooglePublisher)) {
            params.put("google_publisher", mGooglePublisher);
        }
        params.put("service_name", "google-iab-request");

        params.put("sdk_version", ContextConstantUtils.getSdkVersion());
        if (!TextUtils.isEmpty(cargo)) {
            params.put("provider_order_id", cargo);
        }

       // Amount and currency come from the cache; an uncached product is sent without them.
       if (mSkuDetails.containsKey(skuId)) {
            ProductDetails pd = mSkuDetails.get(skuId);
            String productType = pd.getProductType();

           if (productType.equals("inapp")) {
                if (pd.getOneTimePurchaseOfferDetails()!=null) {
                    // Same micros-to-units rule as the reports, e.g. 990000 gives "0.99".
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
        // Tells the server which delivery mode the client follows after success.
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

        // Posts to the base address plus the in-app callback path; the first listener handles
        // server answers, the error listener transport errors.
        CGJsonRequest request = new CGJsonRequest(getPaymentServerUrl() + GOOGLEPLAY_IAP_CALLBACK, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply fails the purchase without retry and without report events.
                if (response == null) {
                    CGError error = CGError.UnsuccessfulPaymentResponsedata;
                    error.setPaymentError(paymentError);
                    error.setExtra("response is null");
                    mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
                    return;
                }

                try {
                    paymentError.setOriginalResponse(response.toString());
                    // provider_order_id from the reply replaces the request id used in later
                    // reports, and through_cargo is passed on to completion.
                    JSONObject data = response.optJSONObject("data");
                    String through_cargo = "";
                    if (data!=null) {
                        String provider_order_id = data.optString("provider_order_id");
                        if(!TextUtils.isEmpty(provider_order_id)){
                            mRequestId = provider_order_id;
                        }
                        through_cargo = data.optString("through_cargo","");
                    }

                    // Any parsed reply clears the in-flight marker, so a later
                    // checkOngoingPurchases pass may send this product again if it was not
                    // completed.
                    cleanLocalPurchaseingObject(skuId);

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
                        // On this path the unfinished entry and the resend count are kept, and no
                        // success goes to the delegate.
                        if (!TextUtils.isEmpty(repeatedReason) && repeatedReason.equals("repeated")) {
                            // The server reports this purchase as already handled.
                            return;
                        }

                        // needConsumePurchase false, as used by paymentServerApi, stops after
                        // verification. Otherwise backend delivery completes without a billing
                        // call, and local delivery consumes or acknowledges first.
                        if (needConsumePurchase) {
                            if(mIsBackendEnsure){
                                purchaseCompleted(purchase,data,cargo,through_cargo);
                            }else {
                                consumePurchase(purchase,data,cargo,through_cargo);
                            }
                        }
                    } else {
                        // Any other status fails the purchase without retry and reports
                        // verification_fail and buy_fail.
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
                    // A reply that cannot be parsed, such as one without status, is retried by
                    // calling sendRequest again, which raises the count toward the limit of 3.
                    sendProcessParams("payment_verification_fail", skuId, "", cargo, "", priceTierId,
                            clickType, mRequestId, CGError.FailedToParsePaymentResponse);
                    sendRequest(purchase, needConsumePurchase);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors also clear the in-flight marker before retrying.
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
                // Asks CGPayment to recheck its payment domain, then retries; getPaymentServerUrl
                // reads CGPayment's url first on the next attempt.
                CGPayment.getInstance().retryCheckPaymentDomain();
                sendProcessParams("payment_verification_fail", skuId, "", cargo, "", priceTierId,
                        clickType, mRequestId, CGError.UnsuccessfulPaymentResponsedata);
                sendRequest(purchase, needConsumePurchase);
            }
        });

        NetworkExtendedParameters parameters = new NetworkExtendedParameters();
        parameters.moduleName = CGBaseLogBean.PAYMENT_MODULE;
        request.setNetworkExtendedParameters(parameters);

        // The auth value is computed from the final params, so params must not change after this
        // point.
        String signatureV3 = EncryptionUtils.makeSignatureV3(params);
        request.setAuth(signatureV3);
        NetworkUtils.add(request);
    }


    /**
     * Verifies a purchase supplied from outside the billing flow, taking amount and currency from
     * iapData. No path gives a delegate callback: success and failure are only logged, and parse
     * and transport errors retry with the shared count, stopping at 3 with only a log entry.
     */
    private void sendRequestFromOutSide(final Purchase purchaseData, final GooglePlayIAPData iapData) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sendRequestFromOutSide:" + purchaseData.toString());

        int counter = 0;
        if (mResendCounter.get(purchaseData) != null) {
            counter = mResendCounter.get(purchaseData);
        }
        UserInfo userInfo = ContextConstantUtils.getCurrentUser();
        String buyProductId = purchaseData.getProducts().get(0);
        CGError.PaymentError error = new CGError.PaymentError(purchaseData.getProducts().get(0), "");
        final String requestId = DeviceUtils.createUuid();
        int currentCount = counter;
        // Same read-then-store rule as sendRequest: counts 0, 1 and 2 send, 3 stops.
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

        // The third failure ends retries and removes the count.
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
        // A fresh UUID per attempt, unlike sendRequest, which sends the provider id here.
        params.put("cg_request_id", requestId);
        params.put("signature", signature);
        params.put("signed_data", signedData);
        // Passing GooglePlayIAPData makes createBaseDateToBiPayment take amount and currency from
        // the external data.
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

        String uri = getPaymentServerUrl() + GOOGLEPLAY_IAP_CALLBACK;
        CGJsonRequest request = new CGJsonRequest(uri, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success only logs the data; a null reply or another status is logged as a
                    // failure without retry.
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

                    // Parse errors retry through a new call that raises the count.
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

                // Transport errors recheck the domain and retry the same way.
                CGPayment.getInstance().retryCheckPaymentDomain();
                sendRequestFromOutSide(purchaseData, iapData);
            }
        });

        NetworkExtendedParameters extendedParameters = new NetworkExtendedParameters();
        extendedParameters.moduleName = CGBaseLogBean.PAYMENT_MODULE;
        request.setNetworkExtendedParameters(extendedParameters);
        request.setAuth(EncryptionUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }


    /**
     * Sends the billing country, device name and game language as a "country_code" report dot
     * through the reflectively called CGBi.sdkReportDot.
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


    final void startConnection(final boolean isForInit) {
        try {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startConnection:" + isForInit);
            mCGPayment.addThreadPool(new Runnable() {
                @Override
                public void run() {
                    // An existing client is torn down through destroy() before the replacement is
                    // built.
                    if (billingClient != null) {
                        final String countryCode = Locale.getDefault().getCountry();
                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startConnection:" + countryCode);
                        //清理之前资源
                        destroy();
                    }
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startConnection create Builder:" + isForInit);
                    // This client is built with the parameterless enablePendingPurchases, not with
                    // the one-time-product parameters that createBillingClient uses.
                    billingClient = BillingClient.newBuilder(ContextConstantUtils.getMainActivity())
                            .enablePendingPurchases()
                            .setListener(CGGoogleiabHelper.this)
                            .build();

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "startConnection build:" + isForInit);
                    billingClient.startConnection(new BillingClientStateListener() {

                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "billingClient onBillingSetupFinished");
                            // Setup OK clears the start counter so a later startHelper can run,
                            // and marks the helper started.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                startHelperCount.getAndSet(0);
                                mHelperStarted = true;
                                // The billing country is fetched on every successful setup, init
                                // or not; product details only for init.
                                getBillingConfigAsync();
                                if (isForInit) {
                                    requestSKUDetails();
                                }

                                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "connectedGoogleService success");
                            } else {
                                CGError cgError = CGError.GoogleIabConnectionFailed;
                                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum).subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logLevel(CGLog.LogLevel.e)
                                        .methodName("onBillingSetupFinished").className(LOG_TAG).eTag("payment-system-callback-init")
                                        .errorCode(cgError.getErrCode())
                                        .logs("[diandian error] google iab connect error:" + billingResult.toString()).build());

                                // Non-init connections fail with only a log entry.
                                if (isForInit) {
                                    startHelperCount.getAndSet(0);
                                    mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, cgError);
                                }
                            }
                        }


                        @Override
                        public void onBillingServiceDisconnected() {
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "connectedGoogleService onBillingServiceDisconnected, startHelperCount:" + startHelperCount.get() + ",isForInit:" + isForInit);
                            // Init connections reconnect on disconnect while the counter is below
                            // 3: from 0 that gives three reconnects (counts 1, 2, 3), after which
                            // a disconnect is left alone.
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

            // Only exceptions thrown while queuing the task land here; exceptions inside the
            // Runnable are not caught by this block.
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
     * Clears mUnfinishedProds and starts asynchronous queries for in-app and subscription
     * purchases that refill it. It returns before the answers arrive, so a lookup right after the
     * call sees only answers that came back by then, possibly none.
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
            billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        // A non-OK answer leaves the map without that type's purchases.
                        return;
                    }
                    for (Purchase purchase : list) {
                        // Keyed by first product id; a later purchase of the same product
                        // overwrites the earlier one.
                        mUnfinishedProds.put(purchase.getProducts().get(0), purchase);
                    }
                }
            });
        }
    }



    /**
     * Two-argument form: serverId is null and extra is used as the through-cargo.
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public synchronized void buy(String productId, String extra) {
        buy(productId, null, extra);
    }


    /**
     * 发起商品购买
     *
     */
    public synchronized void buy(String productId, String serverId,String throughCargo) {

        // Does nothing without mCGPayment. Then runs checks in fixed order, each failure reporting
        // payment_buy_fail and sending PURCHASEFAIL: login, duplicate click, owned product, detail
        // cache, user, ready client, allowed currency, started helper, known product. After that
        // it requests a payload from the payment server and launches the billing flow in that
        // callback; the outcome arrives later in onPurchasesUpdated.
        if (mCGPayment == null){
            return;
        }
        CGError.PaymentError mPaymentError = new CGError.PaymentError(productId,throughCargo);
        // mUid is only set by onUserLogin, so buying needs a login event first.
        if (TextUtils.isEmpty(mUid)) {
            CGError error = CGError.UnsuccessfulPaymentUnLogin;
            error.setPaymentError(mPaymentError);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            sendProcessParams("payment_buy_fail", productId, throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error,"",error);
            return;
        }

        // Worked case: the first call raises buyCount to 1 and passes. A second call at count 2,
        // 9.9 seconds later, gives 9 whole seconds (integer division of nanoseconds) and is
        // rejected; at 10.2 seconds it gives 10 and passes. A rejection neither resets buyCount
        // nor moves buyTime.
        if (buyCount.incrementAndGet() > 1) {
            long buyTimeNew = System.nanoTime();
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
        // The timestamp is taken before the later checks, so a call that fails them still starts a
        // new 10-second window; most of those failures also reset buyCount, so the next call is
        // not treated as a duplicate.
        buyTime = System.nanoTime();
        // Starts the asynchronous refresh of owned purchases; the owned-product check below sees
        // the map as it stands at that moment.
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

        // A product already owned is rejected so it is not bought twice; buyCount is reset.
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

        // A click id left from an earlier buy is wiped so this buy gets a fresh one.
        if (!TextUtils.isEmpty(getClickId(productId))) {
            deleteClickId(productId);
        }

        UserInfo currentUser = ContextConstantUtils.getCurrentUser();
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

        // This failure leaves buyCount unchanged.
        if (currentUser == null){
            CGError error = CGError.UnsuccessfulPaymentUnLogin;
            error.setPaymentError(mPaymentError);
            sendProcessParams("payment_buy_start", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", null);
            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, new Object[]{error});
            sendProcessParams("payment_buy_fail", productId,throughCargo, "", serverId, "",
                    CGPayment.PaymentClickType.error, "", error);
            return;
        }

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

        // Becomes false through the currency whitelist test during detail loading.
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

        // mHelperStarted becomes true only after a successful billing setup.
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
        // The billing flow below is built from this cached entry, so the product must have come
        // back from a detail query.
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

        // Recorded only after all checks passed; onPurchasesUpdated matches the result against
        // mBuyProductid.
        mRequestServerId = serverId;
        mBuyProductid = productId;

        String notifyUrl = getPaymentServerUrl();

        // After the wipe above getClickId is empty, so createClickId normally stores a new id; the
        // UUID branch applies only if a click id is still stored, and that UUID is not saved.
        String clickId = TextUtils.isEmpty(getClickId(productId)) ? createClickId(productId) : DeviceUtils.createUuid();

        sendProcessParams("payment_buy_start", mBuyProductid, throughCargo, "", serverId, clickId,
                CGPayment.PaymentClickType.normal,"", null);

        HashMap<String, String> reserve = new HashMap<>();
        // BI data from the cached price, with no external purchase data.
        JsonObject billInfo = createBaseDateToBiPayment(mBuyProductid, "");
        reserve.put("bi_data", billInfo.toString());

        mCGPayment.upLoadPayload(productId, throughCargo, mPaymentAppId, "11", notifyUrl, serverId, reserve,
                new CallbackObject<CGError>() {
                    @Override
                    public void callback(CGError paramT, Object... params) {
                        // When the first callback value is null nothing else happens, including no
                        // delegate result.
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

                            // A server error is reported as payment_buy_fail and handed to
                            // CGPayment.consumeFail; no PURCHASEFAIL is sent from here.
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
                            // Subscriptions use their first offer's token. The purchase carries
                            // the payload as account id and the callback info as profile id.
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
                            // The flow could not start: the code is mapped to a CGError through
                            // CGError.ErrorCodeMapper, reported, and buyCount reset; no
                            // PURCHASEFAIL is sent here.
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


                            // Launch succeeded; owned purchases are refreshed again.
                            sendProcessParams(CGPaymentReportConstants.PAYMENT_GET_CHARGE,mBuyProductid,throughCargo,"",serverId,clickId,
                                    CGPayment.PaymentClickType.normal, "", null);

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

        // True once setup succeeded and a detail map exists, even an empty one.
        return mHelperStarted && mSkuDetails != null;
    }


    /**
     * 通过订单号获取支付信息
     *
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public synchronized void getThroughCargoWithProviderOrderId(String nProviderOrderId) {
        // Forwards the order lookup to CGPayment with the current base address.
        if (mCGPayment == null) {
            return;
        }
        String notifyUrl = getPaymentServerUrl();
        mCGPayment.getOrderInfo(nProviderOrderId, notifyUrl);
    }


    /**
     * Builds the BI payload: amount, currency, title and type come from the cached product, and
     * GooglePlayIAPData, when given, overrides amount and currency. Anything thrown, including a
     * missing offer, returns an empty JsonObject. Example: 4990000 micros gives amount "4.99".
     */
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
                if (skuDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                    // In-app products read the one-time offer; other types read the first offer's
                    // first pricing phase.
                    amount = String.valueOf(Double.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1e6));
                    currency = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                }else{
                    amount = String.valueOf(Double.valueOf(skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1e6));
                    currency = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

                }

            }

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

            // CGPayment adds its common fields to this object.
            return CGPayment.getInstance().createBaseDateToBiPayment(jsonObject);
        } catch (Exception | Error e) {
            e.printStackTrace();
            return new JsonObject();
        }
    }


    /**
     * Initialize the configuration of the module
     * @param config The configuration of the module
     */
    @Override
    public synchronized void initialize(JSONObject config) throws Exception
    {
        // Reads module settings from config. getString for "payment_app_id" throws when the key is
        // missing, so that key is required; the other keys are optional. At the end, a true
        // WEB_SHOP_PAYMENT_FLAG starts a connection without loading details or sending init
        // results.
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
                mPaymentServerUrl = mPaymentServerUrl.replace(GOOGLEPLAY_IAP_CALLBACK, "");
            }
        }
        // Saved so getPaymentServerUrl can restore it from storage.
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

        // Set again on every call, defaulting to true.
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


        // A missing key means true.
        mIsBackendEnsure =  config.optBoolean("backend_ensure", true);

        if(config.has("send_facebook_purchase")){
            mIsFacebookPurchase = config.getBoolean("send_facebook_purchase");
        }

        // Read after send_facebook_purchase, so its enable flag overrides that key.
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

        // Inherited flag marking the module as initialized.
        helperInitialized = true;
        //VIP支付接入，非VIP类型不主持Google的重连
        Object status = ContextConstantUtils.getNormalKV("WEB_SHOP_PAYMENT_FLAG");
        // status must be a Boolean for the cast. connectGoogleService(false) connects without
        // showing errors and without requesting product details.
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
     * Serialises cached products to a JSON array string for the delegate. Each entry has
     * productId, type, title (the product name), name (the product id again), description and
     * price data: in-app items use the one-time offer, other types the first offer's first pricing
     * phase. A null or empty map gives "[]".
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
                // A JSON error ends the loop, keeping the entries built so far.
                jsonException.printStackTrace();
            }
        }

        return jsonArray.toString();
    }



    /**
     * Lists owned purchases for the delegate. Only acknowledged purchases appear: in-app ones only
     * when non-consumable and not on the test cancel list (type "nonconsume"), all others,
     * including uncached products, as "sub" with a transaction id. Example: an acknowledged
     * consumable gives nothing; an acknowledged subscription gives one "sub" entry. Missing maps
     * give "[]".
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







    /**
     * Starts the queryAll check on the thread pool. With a non-null non-consumable list (any such
     * list passes the size test) the counter starts at 0 and both passes run, so the pass that
     * finds it already raised reports; with a null list it starts at 1 and only the subscription
     * pass runs and reports.
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void onCheckOnGoingSubscriptOrders() {

        mCGPayment.addThreadPool(new Runnable() {
            @Override
            public void run() {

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


    /**
     * Ends the connection only for a ready client; mHelperStarted and billingClient are cleared
     * even when endConnection throws. A client that is not ready is kept.
     */
    @Override
    public void onDestroy() {
        if (billingClient != null && billingClient.isReady()) {
            try {
                billingClient.endConnection();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }finally {
                mHelperStarted = false;
                billingClient = null;
            }

        }
    }


    /**
     * Called by Play Billing with the outcome of a purchase flow. Returned purchases are first
     * recorded as owned and buyCount reset. Failures are mapped to CGError and reported; on
     * success the purchase matching mBuyProductid is marked in flight and sent to sendRequest, and
     * completed purchases without a provider id go to nonPreorderPurchasesCallback.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases){
        int responseCode = billingResult.getResponseCode();
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("BillingResult purchases:%s,responseCode:%s", purchases != null, responseCode))
                .build());

        // Recording happens before the result check, so purchases returned with a failure code
        // still count as owned.
        if (purchases != null && !purchases.isEmpty()) {
            //get all unfinished list
            if (mUnfinishedProds == null)
                mUnfinishedProds = new ConcurrentHashMap<>();

            for (Purchase p : purchases) {
                mUnfinishedProds.put(p.getProducts().get(0), p);
            }
        }



        // Any outcome ends the in-flight buy for the duplicate guard.
        buyCount.getAndSet(0);

        if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null)
        {
            String exception = "";
            CGError.PaymentError paymentError = new CGError.PaymentError(mBuyProductid, exception);
            String clickid = getClickId(mBuyProductid);
            // Cancel reports use the product of the last buy and wipe its click id.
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

                // FEATURE_NOT_SUPPORTED keeps GoogleIabFailedToBuy with a text extra; the listed
                // codes switch to their own errors; any other code keeps GoogleIabFailedToBuy with
                // "errorcode:" and the number, e.g. "errorcode:6".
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

        // Marks a deduction so the next recovery passes report as delivery.
        isDeducted = true;

        List<String> nonPreorderList = new ArrayList<>();
        for (Purchase purchase : purchases) {
            String provider_id = obtainProviderId(purchase);
            // The click id is read for mBuyProductid rather than for this purchase's product.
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

            // Only the purchase of the bought product is verified here, and the loop stops after
            // it, so purchases later in the list are not examined; other owned purchases are left
            // to checkOngoingPurchases.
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
                // Set before sending, so a recovery pass does not send the same product while this
                // request is out.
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


    /**
     * Each resume runs a recovery pass for both product types on the thread pool, then the base
     * class handles the resume.
     */
    @Override
    public void onResume() {
        if(mCGPayment != null) {
            mCGPayment.addThreadPool(new Runnable() {
                @Override
                public void run() {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "tryUnfinish runing");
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


	/**
	 * Deprecated entry that verifies a raw purchase JSON. The signature is read with getString, so
	 * input without it throws and is only printed. Signature and type are removed before the
	 * Purchase is built, and sendRequest runs with needConsumePurchase false, so only server
	 * verification happens.
	 */
	@Deprecated
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void paymentServerApi(int itemType,final String rawObjString) {
        String type = (itemType==0)? BillingClient.ProductType.SUBS: BillingClient.ProductType.INAPP;
        JSONObject rawObjJson = null;
        try {
            rawObjJson = new JSONObject(rawObjString);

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
            // The Purchase is built from the cleaned JSON (without signature and type) and the
            // signature.
            Purchase rawObj = new Purchase(rawObjJson.toString(),signature);
            Purchase purchase = rawObj;

            sendRequest(purchase, false);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }


    /**
     * Builds a Purchase from external purchase JSON and signature and verifies it through
     * sendRequestFromOutSide; null input does nothing, and malformed JSON is caught and logged.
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


    /**
     * Stores the caller's list itself, not a copy. The previous list is cleared in place first, so
     * a caller still holding that earlier list sees it emptied.
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void setNonConsumpProductIds(List<String> productIds) {
        if (mNonConsumpProductIdsFormGame != null) {
            mNonConsumpProductIdsFormGame.clear();
            mNonConsumpProductIdsFormGame = null;
        }

        mNonConsumpProductIdsFormGame=productIds;
    }

    /**
     * Starts the helper once: the counter guard rejects calls while a start is in progress. Empty
     * ids, no network or no user end with PAYINITFAIL and a cleared counter. Otherwise the detail
     * cache is replaced with an empty map and either the client is connected, with details loaded
     * after setup, or details are requested at once.
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void startHelper(List<String> productIds) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                    CGBaseLogBean.PAYMENT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("startHelperCount")
                    .logs("startHelperCount："+startHelperCount)
                    .build());
            // Any value above 0 means a start or its retries are still running.
            if (startHelperCount.get()> 0 ){
                return;
            }
            startHelperCount.incrementAndGet();
            if (mCGPayment == null) {
                mCGPayment = CGPayment.getInstance();
            }
            // Empty strings are removed before the emptiness check, so a list holding only ""
            // counts as empty.
            ListUtils.removeEmptyStrings(productIds);
            if(productIds==null||productIds.isEmpty()){
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.GoogleBillingProductListIsNullFormGame);
                startHelperCount.getAndSet(0);
                return;
            }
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

            // Sized for the product count plus one; old details are discarded here, before the new
            // query returns.
            mSkuDetails = new ConcurrentHashMap<>(productIds.size()+1);

            if (billingClient == null || !billingClient.isReady()) {
                connectGoogleService(true);
            } else {
                requestSKUDetails();
            }
    }


    /**
     * Recovery passes without queryAll: owned purchases are sent again where needed, but no list
     * goes to the delegate.
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void tryCompleteUnFinishPayWithHands() {
        checkOngoingPurchases(BillingClient.ProductType.SUBS, false);
        checkOngoingPurchases(BillingClient.ProductType.INAPP, false);
    }


    /**
     * Attaches a through-cargo to an owned purchase of the product and verifies it at the points
     * callback address. It fails at once when the product is not owned, when the purchase is still
     * being debited, or after three failed attempts; on success it completes the purchase with the
     * current user id as fpid. Parse and transport errors retry by calling this method again.
     */
    public synchronized void setThroughCargoForOngoingPurchases(String googleProductId, String providerInfo, String throughCargo) {

        com.android.billingclient.api.Purchase matchedPurchase = getUnfinishedDetails(googleProductId);

        String clickId = getClickId(googleProductId);
        CGPayment.PaymentClickType type = CGPayment.PaymentClickType.normal;

        CGError.PaymentError paymentError = new CGError.PaymentError(googleProductId, throughCargo);

        UserInfo currentUser = ContextConstantUtils.getCurrentUser();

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
            // Same counter rule as sendRequest: reads of 0, 1 and 2 send a request, 3 gives up.
            int counter = mResendCounter.containsKey(matchedPurchase) ? mResendCounter.get(matchedPurchase) : 0;
            mResendCounter.put(matchedPurchase, counter + 1);

            String signature = matchedPurchase.getSignature();
            String signedData = matchedPurchase.getOriginalJson();

            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "setThroughCargoForOngoingPurchases signedData:" + signedData);
            if (!TextUtils.isEmpty(signedData)) {
                JsonObject signedDataJson = JsonParser.parseString(signedData).getAsJsonObject();
                if (signedDataJson.has("purchaseState")) {
                    // purchaseState 4 is again treated as still being debited.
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

                // Points request: uid is always the current user id, the server id goes in
                // appservid, and backend_ensure is always "true", matching the success path that
                // completes through purchaseCompletedWithFpid.
                HashMap<String, String> params = new HashMap<>();
                final String serviceName = "google-point-iab-request";
                params.put("service_name", serviceName);

                params.put("appid", mPaymentAppId);
                params.put("uid", ContextConstantUtils.getUserId());
                params.put("signature", signature);
                params.put("signed_data", signedData);
                params.put("product_id", googleProductId);
                params.put("bi_data", createBaseDateToBiPayment(googleProductId, null).toString());
                params.put("through_cargo", throughCargo);
                params.put("appservid", providerInfo);
                params.put("cg_request_id", mRequestId);
                params.put("backend_ensure", "true");

                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,
                        CGBaseLogBean.PAYMENT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE)
                        .methodName("setThroughCargoForOngoingPurchases")
                        .logs("setThroughCargoForOngoingPurchases-Buy sendRequest parameters = " + params)
                        .build());
                // Base address plus the points callback path.
                String url = getPaymentServerUrl() + GOOGLEPLAY_POINTS_CALLBACK;
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null reply fails with a report and PURCHASEFAIL, without retry.
                        if (response == null) {
                            CGError errorData = CGError.UnsuccessfulPaymentResponsedata;
                            errorData.setPaymentError(paymentError);
                            errorData.setExtra("response is null");
                            String event = "payment_buy_fail";
                            sendProcessParams(event, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, errorData);
                            mCGPayment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, errorData);
                            return;
                        }

                        try {
                            paymentError.setOriginalResponse(response.toString());
                            JSONObject data = response.optJSONObject("data");

                            String providerOrderId;
                            // provider_order_id from the reply becomes the provider id for reports
                            // and completion, and replaces the request id.
                            if (data != null) {
                                providerOrderId = data.optString("provider_order_id");
                                if (!TextUtils.isEmpty(providerOrderId)) {
                                    mRequestId = providerOrderId;
                                }
                            } else {
                                providerOrderId = "";
                            }

                            // Any parsed reply clears the in-flight marker for this product.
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
                                // A "repeated" reason skips completion; anything else completes
                                // with the current user id as purchase fpid, providerOrderId as
                                // provider id and the through-cargo as fpid.
                                if (!TextUtils.isEmpty(reason) && reason.equals("repeated")){
                                } else {
                                    purchaseCompletedWithFpid(ContextConstantUtils.getUserId(), matchedPurchase, data, providerOrderId, throughCargo);
                                }

                            } else {
                                // Any status other than 1 fails without retry.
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
                            // Retries by entering the whole method again, which looks up the owned
                            // purchase again and raises its count.
                            setThroughCargoForOngoingPurchases(googleProductId, providerInfo, throughCargo);
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors clear the in-flight marker, recheck the domain and
                        // retry by entering the method again.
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
                        CGPayment.getInstance().retryCheckPaymentDomain();

                        String event = "payment_verification_fail";
                        sendProcessParams(event, googleProductId, throughCargo, "", providerInfo, clickId, type, mRequestId, CGError.UnsuccessfulPaymentResponsedata);

                        setThroughCargoForOngoingPurchases(googleProductId, providerInfo, throughCargo);
                    }
                };
                CGJsonRequest request = new CGJsonRequest(url, params, listener, errorListener);
                NetworkExtendedParameters networkExtendedParameters = new NetworkExtendedParameters();
                networkExtendedParameters.moduleName = CGBaseLogBean.PAYMENT_MODULE;
                request.setNetworkExtendedParameters(networkExtendedParameters);
                // Auth value from the final params; params must not change after this point.
                request.setAuth(EncryptionUtils.makeSignatureV3(params));
                NetworkUtils.add(request);
            }
        }
    }
}
