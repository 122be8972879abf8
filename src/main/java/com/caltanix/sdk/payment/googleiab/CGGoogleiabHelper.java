package com.caltanix.sdk.payment.googleiab;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.RumChannel;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGPaymentReportLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {
    private static final String GOOGLE_PROVIDER_ID = "11";

    private static final int RESEND_TIME = 3;//向服务端发起重发订单请求的次数
    ConcurrentHashMap<String, ProductDetails> mSkuDetails;//谷歌商品详情列表

    private long buyTime;
    private boolean isDeducted = false;

    boolean mHelperStarted;
    CGPayment mCGPayment;

    private ConcurrentHashMap<String, Purchase> mUnfinishedProds;

    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.1.2.2", Integer.valueOf(0));

    static final String LOG_TAG = "CGGoogleiabHelper";
    static String providerId = null;//ProviderID是代表一个渠道的唯一ID
    private static boolean isAutoCompleteUnfinishOrder = true;//是否自动补单
    private static final CGGoogleiabHelper instance = new CGGoogleiabHelper();
    private String mRequestId;

    private List<String> mProductIdsFormGame = null;//游戏侧传入的所有商品(Id)列表
    private List<String> mNonConsumpProductIdsFormGame = null;//非消耗型商品

    private AtomicInteger mAtomicInteger;//计数标识，用来记录成功调用checkOngoingPurchases接口传递商品列表返回给前端的次数
    private String mBuyProductid = null;//记录购买的productId
    String mUid = null;

    private String mPaymentAppId;//唯一支付流水号
    private String mGooglePublisher;//当前使用的运营商

    private boolean mIsUsePaymentUrl = false;
    private static String mPaymentServerUrl;
    private String GOOGLEPLAY_IAP_CALLBACK = "callback/googleplayiap/";

    private String GOOGLEPLAY_POINTS_CALLBACK = "callback/google_points/";

    private String mRequestServerId = null;//玩家创角的ServerID

    private AtomicInteger deductCount = new AtomicInteger(0);//统一扣款失败的计数
    private AtomicInteger buyCount = new AtomicInteger(0);//统一平台购买失败的计数

    private String mFbLogPurchaseTestList = null;

    private boolean mIsTryingStartGoogleService = false;//防止反复拉起GooglePlay框的状态记录

    static BillingClient billingClient;

    ArrayList<String> mCurrencyWhiteList = null;
    ArrayList<String> mTestNonConsumeCannelList = null;

    private HashMap<String, String> availableCurrencyList;
    private boolean mIsFacebookPurchase = false;
    private boolean mIsBackendEnsure = true;
    HashMap<Purchase, Integer> mResendCounter = new HashMap<>();
    private boolean mIsInValideCount = true;
    private Purchase _purchaseing = null;

    /**
     * Queries the store for purchases of one product type and reports unfinished ones. With
     * queryAll the result goes to the delegate only once mAtomicInteger is above zero; otherwise
     * this call only increments it, so the first of two chained queries counts and the second
     * reports.
     */
    private void checkOngoingPurchases(final String type, final boolean queryAll) {
        if (billingClient == null || !billingClient.isReady() || mSkuDetails == null) {
            // Failure is reported only on the counting pass that would have reported success; an
            // earlier pass just bumps the counter so the later query still runs to completion.
            if (queryAll && mAtomicInteger != null && mAtomicInteger.get() > 0) {
                mCGPayment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLISTERROR, CGError.GoogleBillingClientIsNull);
            } else {
                if (mAtomicInteger != null) {
                    mAtomicInteger.incrementAndGet();
                }
            }

            // Deduction state is reset on this early exit too, so a failed readiness check does
            // not leave isDeducted set for the next query.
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
                // Any non-OK response code is logged with the code and debug message joined as
                // "code:message", then counted or reported like the readiness failures.
                if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
                    // setExtra is called on a shared CGError constant, so the extra text stays on
                    // it until the next caller overwrites it.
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
                // Created lazily on the first successful response; entries are keyed by product
                // id, so a later purchase of the same product replaces the earlier one.
                if (mUnfinishedProds == null) {
                    mUnfinishedProds = new ConcurrentHashMap<>();
                }

                // With no purchases, the delegate still gets the current contents of
                // mUnfinishedProds, which may hold entries from an earlier query.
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

                JSONArray reportReceipts = new JSONArray();
                for (Purchase purchase : list) {
                    // Only the first product of each purchase is used; purchases are assumed to
                    // carry exactly one product.
                    String productId = purchase.getProducts().get(0);
                    String clickId = getClickId(productId);
                    ProductDetails productDetails = mSkuDetails.get(productId);
                    JSONObject receiptJson = new JSONObject();
                    try {
                        receiptJson.put("click_id", clickId);
                        receiptJson.put("product_id", productId);
                        receiptJson.put("transaction_id", purchase.getOrderId());
                        receiptJson.put("isAcknowledged", purchase.isAcknowledged());
                        // Falls back to the queried type when the product is not in the loaded
                        // details.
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
                CGPaymentReportLog.Builder logBuilder = new CGPaymentReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                        .className(LOG_TAG).paymentAppId(mPaymentAppId);
                logBuilder.response(reportReceipts.toString());
                // The report path depends on isDeducted, so the flag must be read here, before
                // resetDeductionState clears it below.
                logBuilder.path(isDeducted ? "payment_request_for_deliver" : "payment_request_unfinished_detail");
                CGRum.getInstance().sendEventAction((logBuilder.build().getParamsJson()), RumChannel.Payment);

                resetDeductionState();

                // For subscriptions with no non-consumable ids from the game, the list is reported
                // right away and the per-purchase handling below is skipped for this pass.
                if (type.equals(BillingClient.ProductType.SUBS)) {
                    if (queryAll && (mNonConsumpProductIdsFormGame == null || mNonConsumpProductIdsFormGame.size() <= 0)
                            && mAtomicInteger != null && mAtomicInteger.get() > 0) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum)
                                .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logLevel(CGLog.LogLevel.d).methodName("checkOngoingPurchases")
                                .eTag("payment-system-to-sdk-callback-buy").className(LOG_TAG).logs(String.format("NOT UNFINISH SKU : %s", type)).build());
                        mCGPayment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, mapToPurchaseDetailsString(mUnfinishedProds, mSkuDetails));
                        return;
                    }
                    // Otherwise the counter is bumped so that a following in-app query reports the
                    // merged list.
                    if (mAtomicInteger != null) {
                        mAtomicInteger.incrementAndGet();
                    }
                }

                // Handle the result.
                List<String> pIdsForBackend = new ArrayList<>();
                for (Purchase purchase : list) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE).logType(CGLog.LogType.rum)
                            .subModule(CGBaseLogBean.GOOGLE_PAY_MODULE).logLevel(CGLog.LogLevel.d).methodName("checkOngoingPurchases")
                            .eTag("payment-system-to-sdk-callback-buy" + "_purchase").className(LOG_TAG)
                            .logs(String.format("checkOngoingPurchases:%s,type:%s,payFpid:%s,userFpid:%s",
                                    purchase.toString(), type, purchase.getAccountIdentifiers().getObfuscatedAccountId(), ContextConstantUtils.getCurrentUser().getUid()))
                            .build());

                    String pid = purchase.getProducts().get(0);//一次只会传递一个productId
                    // A purchase for the product currently being bought in the foreground is
                    // skipped, so it is not handled twice while the purchase flow is still in
                    // progress.
                    if (_purchaseing != null) {
                        if (pid.equals(_purchaseing.getProducts().get(0))) {
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                                    String.format("[7.0.46.0]checkOngoingPurchases hint productId:%s", pid));
                            continue;
                        }
                    }

                    // Purchased items with no provider id are collected and handed to
                    // nonPreorderPurchasesCallback in one batch instead of being sent one at a
                    // time.
                    if (TextUtils.isEmpty(obtainProviderId(purchase))) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            pIdsForBackend.add(pid);
                            continue;
                        }
                    }

                    ProductDetails psku = mSkuDetails.get(pid);
                    // An in-app item is resent unless it is a non-consumable that is already
                    // acknowledged; products on the test cancel list are always resent.
                    if (psku != null && psku.getProductType().equals("inapp")) {
                        //判断非消耗型商品状态
                        if (!(isNonConsumpProduct(pid) && purchase.isAcknowledged()) || isTestNonConsumpCancelProduct(pid)) {
                            sendRequest(purchase, true);
                        }
                    } else {
                        // Subscriptions and unknown products are resent only while purchased and
                        // not yet acknowledged; pending purchases are left alone.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            sendRequest(purchase, true);
                        }
                    }
                }

                if (!pIdsForBackend.isEmpty()) {
                    nonPreorderPurchasesCallback(pIdsForBackend);
                }

                // The delegate callback is posted to the UI thread because this listener may run
                // on a billing thread.
                if (queryAll && mAtomicInteger != null && mAtomicInteger.get() > 0) {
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
     * Clears the in-progress purchase only when it matches productId; a different product keeps it
     * set.
     */
    private void cleanLocalPurchaseingObject(String productId) {
        if (_purchaseing != null)
            if (productId.equals(_purchaseing.getProducts().get(0)))
                _purchaseing = null;
    }

    private AtomicInteger mAtomicIntegerInit = new AtomicInteger(0);
    AtomicInteger startHelperCount = new AtomicInteger(0);
    AtomicBoolean isTryConnectingGoogleService = new AtomicBoolean(false);

    /**
     * Checks Play services before building the billing client. While mIsTryingStartGoogleService
     * is set, it retries up to four times, with no limit while services are updating, and then
     * shows the error only when asked to.
     */
    private void connectGoogleService(boolean isShowBillingError) {
        if (mCGPayment == null) {
            mCGPayment = CGPayment.getInstance();
        }

        Activity context = ContextConstantUtils.getCurrentActivity();
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // This availability result is reused inside the UI lambda, so the retry decision rests on
        // the state seen when the method began.
        int googleServices = googleAPI.isGooglePlayServicesAvailable(context);

        if (googleAPI.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            if (mIsTryingStartGoogleService) {
                context.runOnUiThread(() -> {
                    try {
                        // startHelperCount is not reset on this path, so once it reaches 4 further
                        // attempts only show the error unless services report updating.
                        if (startHelperCount.get() < 4 || googleServices == ConnectionResult.SERVICE_UPDATING) {
                            if (googleServices == ConnectionResult.SERVICE_UNSUPPORTED) {
                                googleAPI.showErrorDialogFragment(context, googleAPI.isGooglePlayServicesAvailable(context), 0x99);
                            }
                            startHelperCount.incrementAndGet();
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "retry start helper[" + startHelperCount.get() + "]...");
                            // Integer.MAX_VALUE is passed through to startGoogleIapSDK; this retry
                            // path re-enters the SDK start and then, indirectly, this method.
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
                if (isShowBillingError) {
                    // The retry count is cleared before showing the error, so a later attempt
                    // starts counting from zero again.
                    startHelperCount.getAndSet(0);
                    popGoogleServiceUnableError(context, googleAPI, googleServices);
                }
            }
        } else {
            createBillingClient(context, isShowBillingError);
        }
    }

}
