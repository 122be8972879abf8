/*
 * Routes the game's payment calls to the Google helper and passes every result to one delegate.
 * initialize builds the list of payment server domains and loads one helper per adapter by
 * reflection. The game's calls go only to the "googleiab" helper, and fail with SdkNotInstall when
 * it is absent. Helpers call back into upLoadPayload, getOrderInfo and sendBiPayment, which reach
 * the server through post. Results flow through sendResultToDelegate, stamped with the current
 * user id. initialize must run before the game's calls, and setDelegate before any result, or the
 * result is only logged.
 */
package com.caltanix.sdk.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CallbackObject;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.NetworkExtendedParameters;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.ThreadUtils.CGThreadFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The payment module. initialize loads one helper per configured adapter
 * ("googleiab" gives payment.googleiab.CGGoogleiabHelper) and hands it its config block; the
 * helpers report every result through sendResultToDelegate to the game's delegate. It also holds
 * what the helpers share: the payment server domains, the server order (payload) and order info
 * requests, the BI payment event and one worker thread.
 */
public class CGPayment extends BaseModule {
    private static final String LOG_TAG = "CGPayment";
    /**
     * Both paths are appended straight to a notifyUrl that ends in "/", for example "base/" plus
     * "order/payload/".
     */
    private static final String ORDER_PAYLOAD_PATH = "order/payload/";
    private static final String ORDER_INFO_PATH = "order/info/";
    private static final CGPayment instance = new CGPayment();

    /**
     * Insertion order is kept, so lifecycle calls and getPaymentMethodId follow the order of the
     * adapters list.
     */
    private final Map<String, BasePaymentHelper> paymentHelpers = new LinkedHashMap<>();
    /**
     * One worker thread, so tasks from addThreadPool run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor(new CGThreadFactory(LOG_TAG, "paymentPool"));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> domainList = new ArrayList<>();
    /**
     * Index of the domain in use. It is reset to 0 whenever domainList is rebuilt and only
     * advanced modulo its size, so it stays in range.
     */
    private int domainIndex = 0;
    private IDelegate delegate;
    /**
     * The last product ids passed to startHelper, reused by startGoogleIapSDK.
     */
    private List<String> mProductIds;
    /**
     * The error from the latest upLoadPayload, or null after a success. consumeFail reports it.
     */
    private CGError mOrderError;

    public enum ResultType {
        PAYINITSUCCESS, PAYINITFAIL, PURCHASESUCCESS, PURCHASESUCCESSWITHPROVIDERID, PURCHASEFAIL,
        CHECKSUBSCRIPTORDERLIST, CHECKSUBSCRIPTORDERLISTERROR, NONPREORDERPURCHASES, ORDERINFO, FAIL
    }

    public enum PaymentClickType {
        unknown, normal, error, duplicate, purchased
    }

    /**
     * Receives every payment result: the fpid the result belongs to, its type and its values
     * (PAYINITSUCCESS: product list JSON; PURCHASESUCCESS*: product id and fpid or provider order
     * id; CHECKSUBSCRIPTORDERLIST: owned purchases JSON; failures: a CGError).
     */
    public interface IDelegate {
        void onPaymentResult(String fpid, ResultType type, Object... params);
    }

    private CGPayment() {
    }

    public static CGPayment getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        JSONArray domains = config.optJSONArray("payment_domain_list");
        domainList.clear();
        // The null check makes a missing "payment_domain_list" give zero iterations. Each entry
        // gets a trailing slash: ["a","b/"] becomes ["a/","b/"].
        for (int i = 0; domains != null && i < domains.length(); i++) {
            domainList.add(withSlash(domains.getString(i)));
        }
        // The single "payment_server_url" is used only when the list yields nothing.
        if (domainList.isEmpty() && !TextUtils.isEmpty(config.optString("payment_server_url"))) {
            domainList.add(withSlash(config.optString("payment_server_url")));
        }
        domainIndex = 0;
        if (!domainList.isEmpty()) {
            // The first domain is stored under both keys. The "first" key keeps it, while the
            // other key is later moved along by retryCheckPaymentDomain.
            LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), "first_domain_key_payment_server_url", domainList.get(0));
            LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), "domain_key_payment_server_url", domainList.get(0));
        }

        // getJSONArray throws when "adapters" is missing, so initialize fails before
        // moduleInitialized is set, although the domains are already stored.
        JSONArray adapters = config.getJSONArray("adapters");
        for (int i = 0; i < adapters.length(); i++) {
            try {
                String name = adapters.getString(i).toLowerCase(Locale.getDefault());
                // For example, "GoogleIAB" becomes "googleiab" and then
                // "com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper". An empty name throws at
                // charAt and is caught below.
                String className = String.format("com.caltanix.sdk.payment.%s.CG%c%sHelper", name, Character.toUpperCase(name.charAt(0)), name.substring(1));
                BasePaymentHelper helper = (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
                // A null result from the static getInstance skips the adapter without a log.
                if (helper != null) {
                    // The helper's config is the block under its lowercase adapter name. If that
                    // block is missing, getJSONObject throws before initialize runs and the helper
                    // is not registered.
                    helper.initialize(config.getJSONObject(name));
                    // A helper is registered only after its initialize succeeds, and one failing
                    // adapter does not stop the others.
                    paymentHelpers.put(name, helper);
                }
            } catch (Exception e) {
                log(CGLog.LogLevel.e, "initialize", "payment helper initialize failed: " + e);
            }
        }
        log(CGLog.LogLevel.d, "initialize", "Enabled helpers: " + paymentHelpers.keySet());
        // Set even when no helper was registered, in which case the game's calls all fail with
        // SdkNotInstall.
        moduleInitialized = true;
    }

    public void setDelegate(IDelegate delegate) {
        this.delegate = delegate;
    }

    // ---------------------------------------------------------------- the game's calls

    /** Loads the product details of productIds (prices); the result comes as PAYINITSUCCESS or PAYINITFAIL. */
    public void startHelper(List<String> productIds, List<String> nonConsumableProductIds) {
        CGGoogleiabHelper helper = googleHelper();
        if (helper == null) {
            sendResultToDelegate(ResultType.PAYINITFAIL, CGError.SdkNotInstall);
            return;
        }
        // Kept only when a helper exists, so a failed call leaves the previous ids for
        // startGoogleIapSDK.
        mProductIds = productIds;
        // The non-consumable ids are set before startHelper so the helper already has them when it
        // loads products.
        helper.setNonConsumpProductIds(nonConsumableProductIds);
        helper.startHelper(productIds);
    }

    public boolean canMakePurchases() {
        CGGoogleiabHelper helper = googleHelper();
        return helper != null && helper.canMakePurchases();
    }

    /** Buys productId; throughCargo comes back with the delivery. */
    public void buy(String productId, String serverId, String throughCargo) {
        CGGoogleiabHelper helper = googleHelper();
        if (helper == null) {
            sendResultToDelegate(ResultType.PURCHASEFAIL, CGError.SdkNotInstall);
            return;
        }
        helper.buy(productId, serverId, throughCargo);
    }

    /** Lists the owned subscriptions and non-consumables as CHECKSUBSCRIPTORDERLIST. */
    public void checkOwnedPurchases() {
        CGGoogleiabHelper helper = googleHelper();
        if (helper == null) {
            sendResultToDelegate(ResultType.CHECKSUBSCRIPTORDERLISTERROR, CGError.SdkNotInstall);
            return;
        }
        helper.onCheckOnGoingSubscriptOrders();
    }

    /** Delivers an owned (points) purchase of productId with the game's cargo. */
    public void setThroughCargoForOngoingPurchases(String productId, String serverId, String throughCargo) {
        CGGoogleiabHelper helper = googleHelper();
        if (helper == null) {
            sendResultToDelegate(ResultType.PURCHASEFAIL, CGError.SdkNotInstall);
            return;
        }
        helper.setThroughCargoForOngoingPurchases(productId, serverId, throughCargo);
    }

    /** Asks the payment server for the order of providerOrderId; the answer comes as ORDERINFO. */
    public void getThroughCargoWithProviderOrderId(String providerOrderId) {
        CGGoogleiabHelper helper = googleHelper();
        if (helper == null) {
            sendResultToDelegate(ResultType.FAIL, CGError.SdkNotInstall);
            return;
        }
        helper.getThroughCargoWithProviderOrderId(providerOrderId);
    }

    private CGGoogleiabHelper googleHelper() {
        // Only initialize puts helpers in the map, and there the key "googleiab" can only come
        // with the class name built from it, so the cast holds. The result is null when that
        // adapter was not configured or failed.
        return (CGGoogleiabHelper) paymentHelpers.get("googleiab");
    }

    // ---------------------------------------------------------------- what the helpers call

    public void sendResultToDelegate(ResultType type, Object... params) {
        // The fpid is the user id at the moment the result is sent. Callers that know the
        // purchase's owner use sendResultToDelegateWithFpid instead.
        sendResultToDelegateWithFpid(ContextConstantUtils.getUserId(), type, params);
    }

    public void sendResultToDelegateWithFpid(String fpid, ResultType type, Object... params) {
        StringBuilder values = new StringBuilder();
        for (Object param : params) {
            // Used only for the log line. A CGError is written as its JSON and anything else with
            // String.valueOf, so null becomes "null", each followed by a space.
            values.append(param instanceof CGError ? ((CGError) param).toJsonString() : String.valueOf(param)).append(' ');
        }
        log(CGLog.LogLevel.d, "sendResultToDelegate", String.format("%s fpid:%s %s", type, fpid, values));
        // Without a delegate the result is only logged and then dropped.
        if (delegate != null) {
            delegate.onPaymentResult(fpid, type, params);
        }
    }

    public void setResultOnUiThread(final ResultType type, final CGError error) {
        // Posting to the main looper runs the delegate on the UI thread whatever thread calls
        // this. sendResultToDelegate itself runs on the caller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendResultToDelegate(type, error);
            }
        });
    }

    /** Starts the Google helper again with the last product ids (Play services retry). */
    public void startGoogleIapSDK(int retryLimit, boolean isShowBillingError) {
        log(CGLog.LogLevel.d, "startGoogleIapSDK", "retry limit:" + retryLimit + ", show error:" + isShowBillingError);
        CGGoogleiabHelper helper = googleHelper();
        // Does nothing until startHelper has stored product ids. retryLimit and isShowBillingError
        // are only logged.
        if (helper != null && mProductIds != null) {
            helper.startHelper(mProductIds);
        }
    }

    public String getPaymentMethodId() {
        // The first registered adapter name in adapter order, for example "googleiab", or "" when
        // none is registered.
        return paymentHelpers.isEmpty() ? "" : paymentHelpers.keySet().iterator().next();
    }

    public void addThreadPool(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public CGPayment getApp() {
        return this;
    }

    public Activity getActivity() {
        return ContextConstantUtils.getCurrentActivity();
    }

    /** The payment server domain in use, ending in "/"; "" when none is configured. */
    public String getPaymentUrl() {
        return domainList.isEmpty() ? "" : domainList.get(domainIndex);
    }

    public String getPaymentFirstDomainUrl() {
        return domainList.isEmpty() ? "" : domainList.get(0);
    }

    /** After a failed request, moves to the next configured payment domain (round robin). */
    public void retryCheckPaymentDomain() {
        if (domainList.size() > 1) {
            // Only when there are at least two domains. With three, the index goes 0, 1, 2 and
            // back to 0, and each new domain is saved as the current one.
            domainIndex = (domainIndex + 1) % domainList.size();
            LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), "domain_key_payment_server_url", domainList.get(domainIndex));
        }
    }

    /**
     * Creates the server order of a purchase. The callback gets null and the order's
     * {"payload","payment_callback_info"} on success, or the error and an empty object.
     */
    public void upLoadPayload(String productId, String throughCargo, String appId, String providerId, String notifyUrl,
                              String serverId, HashMap<String, String> reserve, final CallbackObject<CGError> callback) {
        // Copying reserve first lets the fixed keys below overwrite same-named reserve entries and
        // leaves the caller's map unchanged. reserve must not be null.
        HashMap<String, String> params = new HashMap<>(reserve);
        params.put("appid", appId);
        params.put("uid", ContextConstantUtils.getUserId());
        params.put("product_id", productId);
        // A null cargo is sent as "", and server_id is left out when it is empty.
        params.put("through_cargo", throughCargo == null ? "" : throughCargo);
        params.put("provider_id", providerId);
        if (!TextUtils.isEmpty(serverId)) {
            params.put("server_id", serverId);
        }
        post(notifyUrl + ORDER_PAYLOAD_PATH, params, new CallbackObject<CGError>() {
            @Override
            public void callback(CGError error, Object... result) {
                // Recorded before the callback runs, so a consumeFail issued from inside the
                // callback sees this result.
                mOrderError = error;
                // result[0] is the gson data object, or null on failure, in which case it is
                // replaced by an empty object. result[1] is the raw reply or error text, passed
                // through unchanged.
                callback.callback(error, result[0] != null ? result[0] : new JsonObject(), result[1]);
            }
        });
    }

    /** The server order of productId could not be made: the purchase fails. */
    public void consumeFail(String productId, String throughCargo, String appId, boolean isConsumed) {
        // Uses the latest order error when there is one and falls back to
        // FailedToConnectPaymentServer, then attaches the product and cargo to it.
        CGError error = mOrderError != null ? mOrderError : CGError.FailedToConnectPaymentServer;
        error.setPaymentError(new CGError.PaymentError(productId, throughCargo));
        // appId and isConsumed appear only in the log.
        log(CGLog.LogLevel.e, "consumeFail", String.format("appid:%s, consumed:%b", appId, isConsumed));
        sendResultToDelegate(ResultType.PURCHASEFAIL, error);
    }

    public void getOrderInfo(String providerOrderId, String notifyUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("provider_order_id", providerOrderId);
        params.put("uid", ContextConstantUtils.getUserId());
        post(notifyUrl + ORDER_INFO_PATH, params, new CallbackObject<CGError>() {
            @Override
            public void callback(CGError error, Object... result) {
                if (error != null) {
                    sendResultToDelegate(ResultType.FAIL, error);
                } else {
                    // On success, the data object is passed as its JSON text.
                    sendResultToDelegate(ResultType.ORDERINFO, result[0].toString());
                }
            }
        });
    }

    public void onNonPreOrderPurchasesCallback(List<String> productIds) {
        // The product ids go out as a JSON array string, for example ["a","b"].
        sendResultToDelegate(ResultType.NONPREORDERPURCHASES, new JSONArray(productIds).toString());
    }

    /** Sends the payment event of a finished purchase to BI. */
    public void sendBiPayment(String productId, String orderId, String providerId, JSONObject biParams, Object extra) {
        JsonObject data = new JsonObject();
        data.addProperty("product_id", productId);
        data.addProperty("order_id", orderId);
        data.addProperty("provider_order_id", providerId);
        Iterator<String> keys = biParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every BI value becomes a string, so {"amount":9.99} is sent as "amount":"9.99".
            // Because these keys are added after the three ids, a BI key with one of those names
            // replaces that id.
            data.addProperty(key, String.valueOf(biParams.opt(key)));
        }
        // CGBi's sdkReportDot is called by class and method name through ReflectionUtils, with the
        // event name "payment".
        ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.bi.CGBi", "sdkReportDot",
                new Class[]{String.class, JsonObject.class}, "payment", createBaseDateToBiPayment(data));
    }

    /** Adds the fields every BI payment record carries. */
    public JsonObject createBaseDateToBiPayment(JsonObject data) {
        // These keys are set last, so they replace any same-named values already in data.
        data.addProperty("fpid", ContextConstantUtils.getUserId());
        data.addProperty("game_id", ContextConstantUtils.getGameId());
        data.addProperty("payment_method", getPaymentMethodId());
        return data;
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onResume() {
        // Each lifecycle call is forwarded to the helpers in adapter order.
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onDestroy();
        }
    }

    @Override
    public void onUserLogin(String cgUid) {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onUserLogin(cgUid);
        }
    }

    /** A signed POST to the payment server; the callback gets (error, data as a gson object, raw answer). */
    private void post(String url, final Map<String, String> params, final CallbackObject<CGError> callback) {
        CGJsonRequest request = new CGJsonRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success requires status 1 and "data" to be a JSON object. optInt gives 0 for a
                // missing status, and a "data" array yields null here, so both count as failures.
                if (response != null && response.optInt("status") == 1 && response.optJSONObject("data") != null) {
                    // The org.json data is converted to a gson object by writing it out and
                    // parsing it again.
                    callback.callback(null, JsonParser.parseString(response.optJSONObject("data").toString()).getAsJsonObject(), response.toString());
                } else {
                    // The server answered but not with success, and the whole reply text is
                    // attached as extra.
                    CGError error = CGError.UnsuccessfulPaymentResponsedata;
                    error.setExtra(String.valueOf(response));
                    callback.callback(error, null, String.valueOf(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Covers network errors and HTTP error statuses, reported as a failure to connect.
                CGError error = CGError.FailedToConnectPaymentServer;
                error.setExtra(String.valueOf(volleyError));
                callback.callback(error, null, String.valueOf(volleyError));
            }
        });
        NetworkExtendedParameters parameters = new NetworkExtendedParameters();
        // Tags the request with the payment module for service monitoring.
        parameters.moduleName = CGBaseLogBean.PAYMENT_MODULE;
        request.setNetworkExtendedParameters(parameters);
        // The signature covers exactly the params that are sent.
        request.setAuth(EncryptionUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }

    private static String withSlash(String url) {
        // "a" becomes "a/", and "a/" is left as it is.
        return url.endsWith("/") ? url : url + "/";
    }

    private static void log(CGLog.LogLevel level, String method, String msg) {
        // Every payment log line is written as a RUM-type record, together with its level and
        // method name.
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.PAYMENT_MODULE)
                .logType(CGLog.LogType.rum).logLevel(level).methodName(method).className(LOG_TAG).logs(msg).build());
    }
}
