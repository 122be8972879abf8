/*
 * Wraps the Play Billing client in a singleton that is created lazily and reached through static
 * entry points. initPaySDK stores the Activity, starts a timer and connects; requestGoogleProducts
 * restores purchases and loads product details when the client is ready, and otherwise sets
 * pendingRequest and connects. A purchase runs from payForProductWithId through
 * launchPayOnUiThread and startPurchase, which queries missing SkuDetails first, to
 * launchBillingFlow2. Results reach the app through notifyPayResult and OnPayListener, while
 * consumePurchase and handlePurchaseToken acknowledge non-consumables and consume the rest.
 */
package com.framework.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.vending.AcknowledgeHandler;
import com.google.vending.ConnectionStateListener;
import com.google.vending.ConsumeHandler;
import com.google.vending.PayAfterDetailsCallback;
import com.google.vending.PayRunnable;
import com.google.vending.PayTimerCallback;
import com.google.vending.PayUtils;
import com.google.vending.ProductDetailsCallback;
import com.google.vending.ProductStore;
import com.google.vending.PurchaseRecord;
import com.google.vending.PurchasesUpdateHandler;
import com.google.vending.ServerDataCallback;
import com.google.vending.SkuDetailsHandler;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.NetWorkHelper;
import com.calbetor.lib.base.OnCallBackListener;
import com.calbetor.lib.base.SharedPreferencesUtils;
import com.calbetor.lib.base.TimerTools;
import com.calbetor.lib.base.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  google play支付
 */
@SuppressWarnings({"rawtypes", "unused"})
public class GooglePay {

    // The Activity passed to initPaySDK; launching a billing flow and runOnUiThread cast it to
    // Activity, and several entry points return early while it is null.
    public static Context mContext = null;

    // Codes fed to notifyPayResult: SUCCESS and RESTORED both count as success, CANCEL goes to
    // onPayCancel, and every other value goes to onPayFailed.
    public static int PAY_SUCCESS = 0;
    private static int PAY_RESTORED = 1;
    public static int PAY_ERROR = -1;
    public static int PAY_CANCEL = -2;
    public static int PAY_UNKNOWN = -3;
    private static int PAY_PENDING = 3;

    // Cleared at the start of each connect().
    public boolean subscriptionsSupported = false;// 是否支持订阅
    private BillingClient billingClient;
    public OnPayListener payListener = null; // 支付结果的回调接口
    // Holds the products whose billing flow launched with OK, keyed by shop item id; it is created
    // in payForProductWithId and cleared and nulled by destroy.
    public static Map<String, Product> productMap;
    public static int statusCodeG;
    public static int statusCodeI;
    // Set when requestGoogleProducts finds the client not ready and has to start a connection;
    // destroy clears it.
    public static boolean pendingRequest = false; // 客户端未就绪时记录的商品请求
    // connect() sets connecting, connectStarted and connectionPending and clears connectionFailed;
    // while connecting is true, further connect() calls do nothing.
    public static boolean connecting = false;
    public static boolean connectStarted = false;
    public static boolean connectionFailed = false;
    public static boolean connectionPending = false;

    // One-shot guards: requestGoogleProducts and requestServerData act only while their flag is
    // false, and nothing in this class, destroy included, resets them.
    public static boolean googleRequested = false;
    public static boolean serverRequested = false;

    // Switches requestServerData from the url_product config entry to url_product_debug.
    public static boolean cnServer = false;
    public static int PAY_DEFAULT_CODE = 35;

    // Started by initPaySDK through TimerTools.startTimer.
    private static OnCallBackListener timerCallback = new PayTimerCallback();

    // 处理购买更新
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdateHandler(this);

    // 监听与Google Play服务的连接状态
    private BillingClientStateListener connectionListener = new ConnectionStateListener(this);

    private static GooglePay instance = null;

    // Builds the instance on first use; because destroy sets it back to null, the next call builds
    // a new instance with new listeners and no client.
    public static GooglePay getInstance() {
        if(instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    public static void initPaySDK(Activity context) {
        if(context == null) {
            return;
        }

        getInstance();
        // mContext is set before connect(), because getBillingClient builds the client from it.
        GooglePay.mContext = context;

        ProductStore.init(context);
        TimerTools.startTimer(timerCallback);

        // 加载google支付的客户服务
        getInstance().connect();

        PayUtils.init(mContext);

        PayUtils.checkOrders(mContext);
    }

    public static void setPayListener(OnPayListener listener) {
        getInstance().payListener = listener;
    }

    public static OnPayListener getPayListener() {
        return getInstance().payListener;
    }

    // Ends the billing connection, ignoring any error, and drops the client, listener, products
    // and singleton; googleRequested, serverRequested, connectStarted, connectionPending and
    // connectionFailed keep their values.
    public static void destroy() {
        GooglePay.connecting = false;
        GooglePay.mContext = null;
        GooglePay.pendingRequest = false;

        // 销毁支付客户服务
        try {
            if (getInstance().billingClient != null) {
                getInstance().billingClient.endConnection();
            }
        } catch (Exception e) {
        }

        if(GooglePay.productMap != null) {
            GooglePay.productMap.clear();
        }
        GooglePay.productMap = null;
        getInstance().billingClient = null;
        getInstance().payListener = null;

        instance = null;
        ProductStore.destroy();
    }

    // 获取服务器返回的商品数据
    public static String getServerData() {
        return ProductStore.getServerData();
    }


    // 使用国内服务器
    public static void useCnServer() {
        GooglePay.cnServer = true;
    }

    public static boolean supportSubs() {
        return getInstance().subscriptionsSupported;
    }

    // 支付商品
    public static void payForProductWithId(String shopItemId, String funs) {
        // Returns silently without an item id or before initPaySDK; an item that ProductStore does
        // not know reports PAY_ERROR "no get product".
        if(shopItemId == null || GooglePay.mContext == null) {
            return;
        }
        // The step events 1, 2, 3, 6 and 7 sent along this path show how far a purchase got.
        sendPayEvent("step", "1");

        if (productMap == null) {
            productMap = new HashMap<>();
        }
        Product product = ProductStore.getProduct(shopItemId);

        if (product == null) {
            getInstance().notifyPayResult(GooglePay.PAY_ERROR, "no get product");
            return;
        }
        sendPayEvent("step", "2");

        product.setScene(funs);

        // The bundle carries the stored purchase count as it stood before this purchase;
        // recordPurchaseSuccess later sends the count plus one.
        Bundle params = product.getBaseBundle(ProductStore.getSkuDetails(product.getProductId()));
        int oldCount = PayUtils.getPurchaseCount(mContext);
        params.putInt("sdk_purchase_count", oldCount);

        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", params);

        getInstance().launchPayOnUiThread(product);
    }

    // Returns false before initPaySDK; otherwise returns PayUtils' verdict on the JSON.
    public static boolean inspect(String jsonString) {
        if(GooglePay.mContext == null) {
            return false;
        }
        return PayUtils.inspect(jsonString);
    }

    // Subscriptions come first, then in-app purchases, each filtered to the PURCHASED state and
    // turned into JSON strings by purchasesToJson.
    public static ArrayList<String> getOwnedProducts() {
        ArrayList<String> result = new ArrayList<>();

        List<Purchase> purchases = getInstance().queryPurchases2(true);
        ArrayList<String> skus = getInstance().purchasesToJson(purchases);
        result.addAll(skus);

        purchases = getInstance().queryPurchases2(false);
        skus = getInstance().purchasesToJson(purchases);
        result.addAll(skus);

        return result;
    }

    @Deprecated()
    public static void querySubsProducts(ArrayList<String> result) {
        ArrayList subsList = new ArrayList<>();

        if (getInstance().payListener != null) {
            List<Purchase> purchases = getInstance().queryPurchases2(true);
            if (purchases != null) {
                subsList.addAll(purchases);
            }

            getInstance().payListener.onQuerySubsProducts(subsList);
        }
    }

    // Sends a one-key JSON object such as {"step":"1"} as a p_event; any exception while building
    // or sending it is ignored.
    public static void sendPayEvent(String key, String value) {
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            AnalyticsControl.sendEvent("p_event", json.toString());
        } catch (Exception e) {
        }
    }

    public static void requestGoogleProducts(List<Product> listArray, String localArray) {
        // Only the first call goes further; later calls return at once, even if that first attempt
        // has not finished.
        if (GooglePay.googleRequested) {
            return;
        }
        GooglePay.googleRequested = true;

        sendPayEvent("request_google", "1");

        ProductStore.setProducts(listArray);
        ProductStore.localData = localArray;
        // getBillingClient creates the client if needed; when it is ready the request runs now,
        // otherwise pendingRequest is set and a connection is started.
        if (getInstance().getBillingClient().isReady()) {
            sendPayEvent("request_google", "2");
            requestProducts();
        } else {
            sendPayEvent("request_google", "2.1");
            GooglePay.pendingRequest = true;
            getInstance().connect();
        }
    }

    /**
     * 恢复已购买的交易，然后查询应用内商品的详情
     */
    public static void requestProducts() {
        // restorePurchases uses the synchronous purchase query, so its reports and acknowledge or
        // consume calls are issued before the in-app detail query starts.
        getInstance().restorePurchases();

        sendPayEvent("request_google", "3");

        getInstance().querySkuDetails(ProductStore.getSkuList(), BillingClient.SkuType.INAPP, new ProductDetailsCallback());
    }

    public static String getGoogleLocalData() {
        return ProductStore.getGoogleLocalData();
    }


    /**
     * 启动BillingClient与Google Play的连接，已连接或正在连接中就不用再发起连接了
     */
    public final void connect() {
        // Returning while the client is ready or while a connection is in progress means repeated
        // calls start only one connection.
        if (getBillingClient().isReady() || GooglePay.connecting) {
            return;
        }

        subscriptionsSupported = false;
        GooglePay.connecting = true;

        sendPayEvent("init_google", "start");

        GooglePay.connectStarted = true;
        GooglePay.connectionPending = true;
        GooglePay.connectionFailed = false;
        getBillingClient().startConnection(connectionListener);
    }


    /**
     * 异步的方法，通过skuList获取SkuDetails列表，SkuDetails用于呈现应用内商品的详细信息。
     */
    private void querySkuDetails(List<String> skuList, String type, final SkuDetailsCallback callback) {
        // The query is asynchronous, and SkuDetailsHandler passes the results to the given
        // callback.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // 设置商品类型，如SkuType.INAPP或SkuType.SUBS。
        params.setSkusList(skuList).setType(type);
        getBillingClient().querySkuDetailsAsync(params.build(), new SkuDetailsHandler(this, callback));
    }

    // 在UI线程中发起支付
    private void launchPayOnUiThread(Product product) {
        // launchBillingFlow needs the Activity and the UI thread, so PayRunnable carries the
        // product over and calls startPurchase there.
        sendPayEvent("step", "3");
        ((Activity) mContext).runOnUiThread(new PayRunnable(this, product));
    }

    // If no SkuDetails are cached, the query uses the product's own type, SUBS or INAPP, and
    // PayAfterDetailsCallback continues the purchase; otherwise the flow starts at once, and any
    // exception reports PAY_ERROR "pay failed".
    public final void startPurchase(Product product) {
        try {
            SkuDetails skuDetails = ProductStore.getSkuDetails(product.getProductId());

            if (skuDetails == null) { // 没有商品详情时先查询
                List<String> skuList = new ArrayList<>();
                skuList.add(product.getProductId());
                String type = product.isSubProduct() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
                querySkuDetails(skuList, type, new PayAfterDetailsCallback(this, product));
            } else {
                launchBillingFlow2(product, skuDetails);
            }

        } catch (Exception e) {
            notifyPayResult(GooglePay.PAY_ERROR, "pay failed");
        }
    }

    private void launchBillingFlow2(Product product, SkuDetails skuDetails) {

        sendPayEvent("step", "6");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        BillingClient billingClient = getBillingClient();

        // 显示付款对话框
        BillingResult result = billingClient.launchBillingFlow((Activity) mContext, flowParams);
        // OK only means the payment dialog opened: the product is kept in productMap under its
        // shop item id, and the outcome arrives later through purchasesListener.
        int responseCode = result.getResponseCode();
        sendPayEvent("step", "7");

        String responseMsg = "";
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            productMap.put(product.getShopItemId(), product);
        } else {
            // A code not listed leaves the message empty; USER_CANCELED becomes PAY_CANCEL, and
            // every other code is passed on unchanged, e.g. ITEM_ALREADY_OWNED reaches onPayFailed
            // with its message.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.ERROR:
                    responseMsg = "Fatal error during the API action";
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    responseMsg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    responseMsg = "User pressed back or canceled a dialog";
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    responseMsg = "Requested product is not available for purchase";
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    responseMsg = "Billing API version is not supported for the type requested";
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    responseMsg = "Network connection is down";
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    responseMsg = "Failure to purchase since item is already owned";
                    break;
            }

            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyPayResult(GooglePay.PAY_CANCEL, responseMsg);
            } else {
                notifyPayResult(responseCode, responseMsg);
            }
        }
    }


    // Reads the token, time, state and product id from a purchase JSON; the product comes from the
    // shopItemId inside developerPayload when that field exists, else from the product id. A parse
    // error or an unknown product returns before any billing call.
    public static void consumePurchase(String json) {
        String purchaseToken;
        String purchaseTime;
        int purchaseState;
        boolean isAcknowledge;
        int type;

        try {
            JSONObject jsonObject = new JSONObject(json);
            purchaseToken = jsonObject.getString("purchaseToken");
            purchaseTime = jsonObject.getString("purchaseTime");
            purchaseState = jsonObject.getInt("purchaseState");
            String productId = jsonObject.getString("productId");

            Product product;
            if(jsonObject.has("developerPayload")) {
                String developerPayload = jsonObject.getString("developerPayload");
                JSONObject jsonObject2 = new JSONObject(developerPayload);
                String shopItemId = jsonObject2.getString("shopItemId");
                product = ProductStore.getProduct(shopItemId);
            } else {
                product = ProductStore.getProductByProductId(productId);
            }

            // Non-consumables are acknowledged and consumables consumed; purchase state 4 gives
            // type 2, which handlePurchaseToken skips.
            isAcknowledge = !product.isConsumable();
            // 原始json中purchaseState为4表示待支付
            type = purchaseState == 4 ? 2 : 1;
        } catch (Exception e) {
            return;
        }

        // The local record is updated with the acknowledge flag right away, while the billing call
        // below finishes on its own later.
        getInstance().handlePurchaseToken(purchaseToken, type, isAcknowledge);
        PayUtils.updateRecord(GooglePay.mContext, purchaseTime, isAcknowledge);
    }

    void handlePurchaseToken(String purchaseToken, int type, boolean isAcknowledge) {
        // 处理商品的购买流程， 如果处于待支付状态，则不处理
        if (1 != type) {// 不处理待支付状态的商品
            return;
        }

        // 非消耗品，需要确认
        if(isAcknowledge) {
            // The token also goes to AcknowledgeHandler, so its callback knows which purchase was
            // acknowledged; the consume path passes only this instance.
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            BillingClient billingClient = getBillingClient();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgeHandler(this, purchaseToken));
        } else {// 消耗品的商品，即可在商店重购的商品
            ConsumeParams params =
                    ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            getBillingClient().consumeAsync(params, new ConsumeHandler(this));
        }
    }

    /**
     * resultCode: 通过该code判断接口调用是否成功,详见支付结果码resultCode。
     */
    private void notifyPayResult(int resultCode, String msg) {
        OnPayListener listener = payListener;
        if (listener != null) {
            // With no listener set, nothing is reported and no event is sent; a null failure
            // message becomes "unknown error" before the error event.
            if (resultCode == GooglePay.PAY_SUCCESS || resultCode == GooglePay.PAY_RESTORED) {
                listener.onPaySuccess(msg);
                if(resultCode == GooglePay.PAY_SUCCESS) {
                    sendPayEvent("success", "success");
                } else {
                    sendPayEvent("success", "success_re");
                }
            } else {
                if(msg == null) {
                    msg = "unknown error";
                }
                sendPayEvent("error", msg);

                if (resultCode == GooglePay.PAY_CANCEL) {
                    payListener.onPayCancel();
                } else {
                    payListener.onPayFailed(msg);
                }
            }
        }
    }


    /**
     * 查询已购买的商品，只返回处于PURCHASED状态的交易
     */
    private List<Purchase> queryPurchases2(boolean isSubscription) {
        // Before initPaySDK it returns an empty list rather than null; otherwise it uses the
        // synchronous queryPurchases and drops every entry that is not PURCHASED, pending ones
        // included.
        List<Purchase> result = new ArrayList<>();
        GooglePay.getInstance();
        if(GooglePay.mContext == null) {
            return result;
        }

        BillingClient billingClient = getBillingClient();
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(isSubscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    result.add(purchase);
                }
            }
        }
        return result;
    }

    /**
     * 恢复交易：检查订阅及应用内的已购商品，补发未通知的交易，并确认或消耗未处理的交易
     */
    private void restorePurchases() {
        // The combined list holds subscriptions followed by in-app purchases.
        List<Purchase> purchases = queryPurchases2(true);
        if (purchases == null) {
            purchases = new ArrayList<>();
        }
        List<Purchase> subs = queryPurchases2(false);
        if (subs != null) {
            purchases.addAll(subs);
        }

        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            String json = purchase.getOriginalJson();
            // The branch depends only on whether the raw JSON text contains "acknowledged"; with
            // it, the JSON comes from the local record matched by purchase time or, without a
            // record, is rebuilt from the matching product.
            if (json.contains("acknowledged")) {
                PurchaseRecord item = PayUtils.getRecord(purchase.getPurchaseTime());
                if (item == null) {
                    // 没有本地记录时，用商品信息补全交易数据
                    String sku = purchase.getSku();
                    // Stops at the first product whose id equals the sku; if none matches, the
                    // original JSON is kept.
                    for (String key : ProductStore.products.keySet()) {
                        Product product = ProductStore.products.get(key);
                        if (sku.equals(product.getProductId())) {
                            json = PayUtils.buildPurchaseJson(product, json, ProductStore.getSkuDetails(sku));
                            break;
                        }
                    }
                } else {
                    json = item.json.toString();
                }

                if (!PayUtils.verifyPurchase(json)) {
                    notifyPayResult(GooglePay.PAY_RESTORED, json);
                } else if (!purchase.isAcknowledged()) {
                    // 对商品进行确认或消耗，包括订阅商品
                    consumePurchase(json);
                }
            } else {
                // Without that text, a purchase that passes verifyPurchase is finished first, and
                // then its stored record is reported as restored while its status is 0.
                if (PayUtils.verifyPurchase(purchase.getOriginalJson())) {
                    try {
                        consumePurchase(purchase.getOriginalJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                PurchaseRecord item = PayUtils.getRecord(purchase.getPurchaseTime());
                if (item.status == 0) {
                    notifyPayResult(GooglePay.PAY_RESTORED, item.json.toString());
                }
            }
        }
    }


    // Posts {"_cloudApiVersion":4} to the url_product config entry, or url_product_debug after
    // useCnServer, with the URL passed through NetWorkHelper.log1 and the reply handled by
    // ServerDataCallback.
    public static void requestServerData() {
        if (GooglePay.serverRequested) {
            return;
        }
        GooglePay.serverRequested = true;
        sendPayEvent("request_server", "start");

        JSONObject request = new JSONObject();
        try {
            request.put("_cloudApiVersion", 4);
        } catch (Exception e) {
        }

        getInstance();
        String url = Tools.getConfigUrl(GooglePay.mContext, "url_product");


        if (GooglePay.cnServer) {
            getInstance();
            url = Tools.getConfigUrl(GooglePay.mContext, "url_product_debug");
        }

        NetWorkHelper.makeHttpPostRequest(GooglePay.mContext, NetWorkHelper.log1(url), request, new ServerDataCallback());
    }


    // Builds the client from mContext with purchasesListener and pending purchases enabled;
    // destroy drops it, so the next call after initPaySDK builds a new one.
    public final BillingClient getBillingClient() {
        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(GooglePay.mContext)
                    .setListener(purchasesListener)
                    .enablePendingPurchases() // 支持待处理的购买
                    .build();
        }

        return billingClient;
    }

    // A purchase whose JSON lacks developerPayload is rebuilt through buildPurchaseJson from the
    // first product with the same sku; on an exception, the original JSON is kept. The output
    // keeps input order, one string per purchase.
    public ArrayList<String> purchasesToJson(List<Purchase> list) {
        ArrayList<String> json_list = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = list.get(i);
                String jsonString = purchase.getOriginalJson();
                if (!jsonString.contains("developerPayload")) {
                    try {
                        // The labeled block lets break leave the search after the first match
                        // while the current JSON is still added below.
                        found: {
                            for (String key : ProductStore.products.keySet()) {
                                Product product = ProductStore.products.get(key);
                                String sku = purchase.getSku();
                                if (sku.equals(product.getProductId())) {
                                    jsonString = PayUtils.buildPurchaseJson(product, jsonString, ProductStore.getSkuDetails(product.getProductId()));
                                    break found;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                json_list.add(jsonString);
            }
        }

        return json_list;
    }


    // Receives the SkuDetails list with a response code and message from an asynchronous detail
    // query.
    public interface SkuDetailsCallback {
        void onSkuDetails(List<SkuDetails> skuDetails, int code, String msg);
    }

    // 记录支付次数及支付成功总金额，用来记录用户支付价值
    public final void recordPurchaseSuccess(Product product) {
        // Adds one to the count from PayUtils and the product's USD price to the total in the
        // "user" preferences, then sends sdk_purchase_success and sets user properties. E.g. a
        // total of 4.99 with count 2 plus a 0.99 product gives about 5.98 and 3. Any exception
        // silently skips the remaining steps.
        if (product == null) {
            return;
        }
        try {
            // 累加支付总额
            int oldCount = PayUtils.getPurchaseCount(mContext);
            int payCount = oldCount + 1;

            SharedPreferencesUtils spu = new SharedPreferencesUtils(mContext, "user");
            float oldPayTotal = spu.get("sdk_purchase_total", 0f);
            BigDecimal priceBigDecimal = new BigDecimal(product.getPriceUsd());
            float payTotal = oldPayTotal + priceBigDecimal.floatValue();
            spu.put("sdk_purchase_total", payTotal);
            spu.put("sdk_purchase_count", payCount);
            spu.apply();

            // 埋点
            Bundle params = product.getBaseBundle(ProductStore.getSkuDetails(product.getProductId()));
            params.putInt("sdk_purchase_count", payCount);
            AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success", params);

            // 设置用户属性
            JSONObject json = new JSONObject();
            json.put("sdk_purchase_sum", Float.valueOf(payTotal));// 用户支付总额
            json.put("sdk_purchase_count", payCount);// 用户支付次数
            AnalyticsControl.setUserProperties(mContext, json);
        } catch (Exception e) {
        }
    }

    // The argument is looked up in productMap, which is keyed by shop item id, so only products
    // launched since initPaySDK open the Play subscriptions page for their product id and this
    // app's package.
    public static void skipGooglePlayDetail(String productId) {
        Product product = productMap.get(productId);
        if (product == null) {
            return;
        }

        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + product.getProductId() + "&package=" + GooglePay.mContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        GooglePay.mContext.startActivity(intent);
    }

    // 主动恢复订单
    public static void requestOwnOrder(Activity context, String[] products) {
        // PayUtils does all of the work, using the given Activity and product list.
        PayUtils.requestOwnOrder(context, products);
    }

}
