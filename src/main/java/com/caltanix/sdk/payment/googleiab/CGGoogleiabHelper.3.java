package com.caltanix.sdk.payment.googleiab;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.android.gms.common.GoogleApiAvailability;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {

    static BillingClient billingClient;
    static final String LOG_TAG;

    CGPayment mCGPayment;
    ConcurrentHashMap<String, ProductDetails> mSkuDetails;

    private ConcurrentHashMap<String, Purchase> mUnfinishedProds;

    private String GOOGLEPLAY_IAP_CALLBACK = "callback/googleplayiap/";
    private String mFbLogPurchaseTestList = null;
    ArrayList<String> mCurrencyWhiteList = null;
    ArrayList<String> mTestNonConsumeCannelList = null;
    HashMap<Purchase, Integer> mResendCounter = new HashMap<>();
    AtomicInteger startHelperCount = new AtomicInteger(0);

    private boolean mIsTryingStartGoogleService = false;
    private boolean mIsFacebookPurchase = false;
    private boolean mIsInValideCount = true;
    private static boolean isAutoCompleteUnfinishOrder = false;
    private static String mPaymentServerUrl;

    private String mRequestId;

    private List<String> mProductIdsFormGame = null;
    private List<String> mNonConsumpProductIdsFormGame = null;

    /**
     * Resolves the payment server base URL. The order is the live config value, then the stored
     * "domain_key_payment_server_url", then the cached or stored "payment_server_url", then the
     * first-domain value from live config or storage. If none are set, it returns "".
     */
    private String getPaymentServerUrl() {
        String paymentServerUrl = CGPayment.getInstance().getPaymentUrl();
        if (TextUtils.isEmpty(paymentServerUrl)) {
            paymentServerUrl = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "domain_key_payment_server_url", "");
        }
        if (!TextUtils.isEmpty(paymentServerUrl)) {
            return paymentServerUrl;
        }
        if (TextUtils.isEmpty(mPaymentServerUrl)) {
            mPaymentServerUrl = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "payment_server_url", "");
            if (!TextUtils.isEmpty(mPaymentServerUrl)) {
                mPaymentServerUrl = mPaymentServerUrl.replace(GOOGLEPLAY_IAP_CALLBACK, "");
            }
        }
        if (!TextUtils.isEmpty(mPaymentServerUrl)) {
            // Callers append paths to this value, so it is forced to end with "/". The result is
            // kept in the static field, so this fallback is read from storage only once per
            // process.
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
     * Returns null for a null id, when no unfinished map exists yet, or when no entry is found.
     */
    private Purchase getUnfinishedDetails(String productId) {
        Purchase purchase = null;
        if (productId != null && mUnfinishedProds != null && mUnfinishedProds.containsKey(productId)) {
            purchase = mUnfinishedProds.get(productId);
        }
        return purchase;
    }

    /**
     * Matching is exact and case-sensitive against the ids the game declared as non-consumable. A
     * null or empty list means no product counts.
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
     * Decides whether a purchase is reported to Facebook. Non-test purchases are always reported,
     * and so are test flags that are missing or unreadable. Test purchases are reported only when
     * the current uid appears, quoted, in mFbLogPurchaseTestList.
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
        // The list is matched as raw text against "\"uid\"", so uid 12 does not match an entry
        // "123". With no user, the uid is "" and the pattern becomes "\"\"".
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
     * Each entry has the form "uid=productId", for example "42=gem_pack" matches uid 42 buying
     * gem_pack. This code assumes a current user exists and that every entry contains "=".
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
     * Response code 0 is success and logs nothing. The other cases follow the BillingClient
     * response codes, and any unlisted code logs "unknown error".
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
     * The resolution dialog is shown only while a start attempt is underway and only if Play
     * Services reports the error as user-resolvable. That path also changes the reported error. In
     * every case the delegate receives PAYINITFAIL.
     */
    final void popGoogleServiceUnableError(Activity activity, GoogleApiAvailability availability, int code) {
        CGError payInitErrorWithCode = CGError.DeviceUnSupportGoogleService;
        if (mIsTryingStartGoogleService && availability.isUserResolvableError(code)) {
            // 2404 is the request code passed to the dialog.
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

    private void purchaseCompleted(Purchase purchases, JSONObject jsonPara, String providerId, String fpid) {
        String purchasedFpid = obtainPurchasedFpid(purchases);
        purchaseCompletedWithFpid(purchasedFpid, purchases, jsonPara, providerId, fpid);
    }

    /**
     * Finishes a confirmed purchase. It notifies the delegate, sends BI and Facebook logs, and
     * then clears the per-product click id, the unfinished entry, and the resend counter. Only the
     * first product of the purchase is used.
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

        // Offline games report plain success with the fpid. Online games report success with the
        // provider id instead.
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

        // The Facebook log needs the product's details to have been loaded, in addition to the
        // facebook flag and the test-list rule.
        if (mIsFacebookPurchase && mSkuDetails.containsKey(purchases.getProducts().get(0))) {
            if (isSendFbPurchaseLog(jsonPara)) {
                sendPurchaseLogToFacebook(productId);
            }
        }

        // The cleanup runs even if the JSON enrichment above threw, so the same product cannot be
        // completed twice from stale state.
        deleteClickId(productId);

        if (mUnfinishedProds != null && !mUnfinishedProds.isEmpty()) {
            mUnfinishedProds.remove(productId);
        }

        if (mResendCounter != null) {
            // The resend counter is keyed by the Purchase object itself, so removal depends on
            // Purchase equality.
            mResendCounter.remove(purchases);
        }

    }

    /**
     * Only prices that start with "$" are changed. When the currency equals the dollar code it is
     * prefixed, for example "$1.99" becomes "USD$1.99". Otherwise "$" is replaced by the currency,
     * for example "$1.99" becomes "CA1.99" for "CA", unless the price already starts with that
     * currency.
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
     * Queries one product type for every id the game supplied. It is started with "inapp", and its
     * callback then chains a second query for "subs" over the same id list, so initialization
     * always finishes in the "subs" callback.
     */
    private void requestDetailFromType(List<String> productIdFromGames, String type) {

        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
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

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (mSkuDetails == null) {
                        // The map is created lazily at the first successful response, sized from
                        // the game's id list plus one. After that, both passes add to the same
                        // map.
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
                        ProductDetails details = list.get(0);
                        String detailPriceCurrency = null;
                        if (type.equals("inapp") && details.getOneTimePurchaseOfferDetails() != null) {
                            detailPriceCurrency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        }
                        if (type.equals("subs") && details.getSubscriptionOfferDetails() != null && details.getSubscriptionOfferDetails().size() > 0) {
                            ProductDetails.PricingPhases phases = details.getSubscriptionOfferDetails().get(0).getPricingPhases();
                            // Only the first pricing phase of the first subscription offer is used
                            // for the currency.
                            detailPriceCurrency = phases.getPricingPhaseList().get(0).getPriceCurrencyCode();
                        }
                        if (!mCurrencyWhiteList.contains(detailPriceCurrency)) {
                            mIsInValideCount = false;
                        }
                    }

                    // Products are keyed by product id. A later put with the same id replaces the
                    // earlier one.
                    for (ProductDetails details : list) {
                        mSkuDetails.put(details.getProductId(), details);
                    }

                    UserInfo user = ContextConstantUtils.getCurrentUser();
                    // Unfinished purchases are only checked when a current user exists, and once
                    // for each product type whose details loaded.
                    if (isAutoCompleteUnfinishOrder && user != null) {
                        checkOngoingPurchases(type, false);
                    }
                } else {
                    // The counter is reset to zero on any failed query. The chained "subs" query
                    // still runs after this.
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

                // This chaining runs whether the current query succeeded or failed. An in-app
                // failure still leads to the subscription query, and only the "subs" pass reports
                // the result to the delegate.
                if ("inapp".equals(type)) {
                    requestDetailFromType(mProductIdsFormGame, "subs");
                } else if ("subs".equals(type)) {
                    // Init is reported as failed only when neither pass stored any product
                    // details. If in-app details arrived but the subscription query failed, init
                    // still reports success with the in-app details.
                    if (mSkuDetails == null || mSkuDetails.isEmpty()) {
                        startHelperCount.getAndSet(0);
                        String errorMessage = billingResult.getDebugMessage();
                        CGError initErrorJson = CGError.InitGoogleIabFailed;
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
                        String sdkDetailsString = mapToProductDetailsString(mSkuDetails);
                        // Resetting the counter before calling the delegate lets a new start
                        // attempt begin from zero once this init round has ended.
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
}
