/*
 * Wraps the Play Billing client to connect, load product details for in-app and subscription ids,
 * start purchases, and process both new purchases and purchases already owned. initClient must run
 * first: it builds the handler, task queue, reward record and product cache, then starts the
 * connection. Requests made while the client is not ready are queued and run on new threads once
 * setup succeeds. Each purchase goes through handlePurchase, which checks a reward record keyed by
 * product id and purchase time, reports or buffers the result, and then consumes in-app items or
 * acknowledges subscriptions. Failed connections and queries are retried after delays that double
 * up to a cap.
 */
package lansavan.cd.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.pay.listener.IBillingClientListener;
import lansavan.cd.sdk.pay.result.OwnedPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuQueryResult;
import lansavan.cd.sdk.tools.Tools;

/**
 * Passes itself to the builder and to startConnection, so purchase updates arrive in
 * onPurchasesUpdated and connection events in onBillingSetupFinished and
 * onBillingServiceDisconnected.
 */
public class GooglePayClient implements PurchasesUpdatedListener, BillingClientStateListener
{
    /**
     * Built once in initClient, whose null check keeps repeated init calls from creating a second
     * client; it stays null if initClient was never called.
     */
    private BillingClient mBillingClient;

    /**
     * Holds keys of the form productId_purchaseTime for purchases already rewarded; handlePurchase
     * reports only keys missing here, and consumeRewarded adds them.
     */
    private RewardRecord mRewardRecord;

    /**
     * Cache of ProductDetails filled by the query callbacks and looked up by product id in
     * purchase and handlePurchase.
     */
    private GameSku mGameSku;

    /**
     * Set to true only in setSubSupportState after a successful setup and never set back to false
     * here; it decides whether subscription details are queried and whether one or two query
     * results are awaited.
     */
    private boolean mIsSubSupport;


    /**
     * Kept as fields so a queued or retried query can reuse the ids after querySkuDetail(null,
     * null).
     */
    private List<String> mInAppSkuList;
    private List<String> mSubsSkuList;

    /**
     * Gets each subscription purchase in PURCHASED state that handlePurchase sees, with no check
     * for ones already added.
     */
    private List<Purchase> mPurchasedSubsList;

    /**
     * Latest purchase result produced while SDKManager.UnityInitFlag was false; each new one
     * replaces the last, and triggerRewardLogic(null) replays it.
     */
    private SkuPurchaseResult mRewardBuffer;

    /**
     * Assigned only when the billing client is first built, so a later initClient call does not
     * replace it.
     */
    private IBillingClientListener mListener;

    //retry after when billingclient is disconnected or query result is not ok
    private int mReConnectedCount = 0;
    /**
     * Each retry increments its counter before the delay is computed, and no counter is reset
     * after a success, so later retries keep the longest delay.
     */
    private int mReQuerySkuCount = 0;
    private int mReQueryOwnedCount = 0;

    //task arrange when billingclient is disconnected
    private enum PayClientTaskType
    {
        /**
         * Replays querySkuDetail with the stored id lists once the client is ready.
         */
        Query_Sku,
        Query_Owned,
    }

    /**
     * FIFO of work deferred until setup succeeds; addTask and queryPurchase check contains first,
     * so each type is queued at most once.
     */
    private Queue<PayClientTaskType> mTaskQueue;

    //when only support inapp sku, then max type count is 1, or is 2
    private int mQueryTypeCount = 0;

    /**
     * Once true, onOwnedProductCallBack reports nothing more, so the listener hears about owned
     * subscriptions at most once per instance.
     */
    private boolean mIsQuerySubsCall;
    /**
     * Allows one extra query when the first subscription query returns an empty list, before that
     * empty list is reported.
     */
    private boolean mIsTryQuerySubs;
    /**
     * Created in initClient and bound to the Looper of the thread that calls it, which is where
     * all delayed retries run.
     */
    private Handler mHandler;
    /**
     * Set before a consume or acknowledge request and cleared in its callback whatever the
     * response code, so a second request of the same kind is not sent while one is pending.
     */
    private boolean mIsQueryingInaApp;
    private boolean mIsQueryingSubs;

    /**
     * Helpers are created only when missing, so repeated calls are harmless. An exception from
     * building or connecting ends the method, and later calls then see isBillingClientValid return
     * false.
     */
    public void initClient(Context context, IBillingClientListener listener)
    {
        if (mHandler == null)
        {
            // The no-argument Handler constructor needs a Looper on the calling thread, so
            // initClient has to be called from such a thread, for example the main thread.
            mHandler = new Handler();
        }

        if (mTaskQueue == null)
        {
            mTaskQueue = new LinkedList<PayClientTaskType>();
        }

        if (mRewardRecord == null)
        {
            mRewardRecord = new RewardRecord();
            // The record is set up with the context before any purchase can be checked against it.
            mRewardRecord.initRewardRecord(context);
        }

        if (mGameSku == null)
        {
            mGameSku = new GameSku();
        }

        if (mPurchasedSubsList == null)
        {
            mPurchasedSubsList = new ArrayList<Purchase>();
        }

        try
        {
            if (mBillingClient == null)
            {
                mListener = listener;
                mBillingClient = BillingClient.newBuilder(context)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();
                // Connecting only after the listener and task queue exist lets
                // onBillingSetupFinished drain the queue and report to the listener.
                connectBillingClient();
            }
        }
        catch (Exception exception)
        {
            return;
        }
    }

    /**
     * Takes a purchase JSON string, reads purchaseTime and productId, and stores the same key
     * handlePurchase builds. For example, productId "gem_pack" with purchaseTime 12345 gives
     * "gem_pack_12345", because getString turns the number into its decimal text. If either field
     * is missing nothing is recorded, and malformed JSON is caught and printed.
     */
    public void consumeRewarded(String rewardRecordKey)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(rewardRecordKey);
            String time = jsonObject.has("purchaseTime") ? jsonObject.getString("purchaseTime") : "";
            String sku = jsonObject.has("productId") ? jsonObject.getString("productId") : "";
            if (mRewardRecord != null && !TextUtils.isEmpty(time) && !TextUtils.isEmpty(sku))
            {
                mRewardRecord.addRecord(getRewardRecordKey(sku, time));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Ready means the connection is up; a client that is null or still connecting counts as
     * invalid.
     */
    public boolean isBillingClientValid()
    {
        if (mBillingClient != null)
        {
            return mBillingClient.isReady();
        }
        return false;
    }

    public boolean isSupportSub()
    {
        return mIsSubSupport;
    }

    public void querySkuDetail(@NonNull List<String> inAppSkuList, @NonNull List<String> subsSkuList)
    {
        if (inAppSkuList != null)
        {
            mInAppSkuList = inAppSkuList;
        }

        if (subsSkuList != null)
        {
            mSubsSkuList = subsSkuList;
        }

        if (!isBillingClientValid())
        {
            addTask(PayClientTaskType.Query_Sku);
            return;
        }

        if (mInAppSkuList != null && mInAppSkuList.size() > 0)
        {
            queryInAppSku();
        }

        if (mSubsSkuList != null && mSubsSkuList.size() > 0 && mIsSubSupport)
        {
            querySubsSku();
        }
    }

    /**
     * Asks for both in-app and subscription purchases. When the client is null nothing is queued,
     * because addTask runs only for a client that exists but is not ready.
     */
    public void getOwnedSubs()
    {
        if (mBillingClient != null && mBillingClient.isReady())
        {
            queryPurchase();
        }
        else if (mBillingClient != null && !mBillingClient.isReady())
        {
            addTask(PayClientTaskType.Query_Owned);
        }
    }

    /**
     * A null result replays mRewardBuffer, which stays in place after the call. A non-null result
     * is sent straight to the listener with an empty message.
     */
    public void triggerRewardLogic(SkuPurchaseResult result)
    {
        if (mListener != null)
        {
            if (result == null)
            {
                if (mRewardBuffer != null)
                {
                    mListener.onPurchaseSku(mRewardBuffer, "");
                }
            }
            else
            {
                mListener.onPurchaseSku(result, "");
            }
        }
    }

    /**
     * Failures found here are reported at once, using the state name as the message. A successful
     * launch reports nothing here; its outcome arrives later in onPurchasesUpdated.
     */
    public void purchase(String goodsId, int index, Activity activity)
    {
        final SkuPurchaseResult result = new SkuPurchaseResult();
        if (!isBillingClientValid())
        {
            if (mListener != null)
            {
                result.State = SkuPurchaseResult.PurchaseState.Failed_ClientNotValid;
                mListener.onPurchaseSku(result, result.State.toString());
            }
            return;
        }

        // Details come only from the cache, so querySkuDetail must have completed for goodsId
        // first.
        ProductDetails skuDetails = mGameSku.getTargetSkuDetail(goodsId);
        if (skuDetails == null)
        {
            if (mListener != null)
            {
                result.State = SkuPurchaseResult.PurchaseState.Failed_SkuDetailIsNull;
                mListener.onPurchaseSku(result, result.State.toString());
            }
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();

        if (skuDetails.getProductType().equals(BillingClient.ProductType.SUBS))
        {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = skuDetails.getSubscriptionOfferDetails();
            //default to the last offer unless a valid earlier index is given
            String offerToken = offerDetailsList.get(offerDetailsList.size() - 1).getOfferToken();
            // With three offers, index 0 or 1 picks that offer, while index 2, -1 or 5 keeps offer
            // 2.
            if (index >= 0 && index < offerDetailsList.size() - 1)
            {
                offerToken = offerDetailsList.get(index).getOfferToken();
            }
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetails)
                            .setOfferToken(offerToken)
                            .build()
            );
        }
        else
        {
            // In-app products need no offer token, so a single-element list with just the details
            // is enough.
            productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetails)
                            .build()
            );
        }


        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // This result only tells whether the purchase screen could be opened, not whether the user
        // paid.
        BillingResult error = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        if (error.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            if (mListener != null)
            {
                result.State = SkuPurchaseResult.PurchaseState.Failed_SDKError;
                mListener.onPurchaseSku(result, error.getDebugMessage());
            }
        }
    }

    /**
     * All purchases in one update share a single result object, so each handlePurchase call fills
     * in and may report that same object. A cancel gives Failed_Canceled with an empty message;
     * any other non-OK code gives Failed_Others with the debug message. Exceptions are caught and
     * dropped.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases)
    {
        try
        {
            SkuPurchaseResult result = new SkuPurchaseResult();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            {
                for (Purchase purchase : purchases)
                {
                    handlePurchase(purchase, result);
                }
            }
            else
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                {
                    if (mListener != null)
                    {
                        result.State = SkuPurchaseResult.PurchaseState.Failed_Canceled;
                        mListener.onPurchaseSku(result, "");
                    }
                    LogCenter.eTest("UnityPay-->", "purchase canceled");
                }
                else
                {
                    if (mListener != null)
                    {
                        result.State = SkuPurchaseResult.PurchaseState.Failed_Others;
                        mListener.onPurchaseSku(result, billingResult.getDebugMessage());
                    }
                }
            }
        }
        catch (Exception exception)
        {
        }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        // Each disconnect schedules a reconnect after a delay; see reTryConnect.
        reTryConnect();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult)
    {
        try
        {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                // Subscription support is set before the queue is drained, so a replayed Query_Sku
                // sees the right mIsSubSupport.
                setSubSupportState();
                if (mTaskQueue.size() > 0)
                {
                    do
                    {
                        // Peeking before polling means a task leaves the queue only when one is
                        // present; each task then runs on its own new thread instead of the
                        // callback thread.
                        final PayClientTaskType type = mTaskQueue.peek();
                        if (type != null)
                        {
                            mTaskQueue.poll();
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (type == PayClientTaskType.Query_Sku)
                                    {
                                        querySkuDetail(null, null);
                                    }
                                    else if (type == PayClientTaskType.Query_Owned)
                                    {
                                        queryPurchase();
                                    }
                                }
                            }).start();
                        }
                    }
                    while (mTaskQueue.size() > 0);
                }
            }
            else if (Tools.isApkInDebug())
            {
                // On a failed setup the method only logs, and only in debug builds; the queue is
                // kept for a later successful setup.
                LogCenter.eTest("UnityPay-->", String.format("BillingClient connected failed, errorCode = %d, message = %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * Counts finished detail queries and sends the combined list once the count equals the number
     * of supported types. With subscriptions supported, the in-app reply makes the count 1 and
     * reports nothing, and the subscription reply makes it 2 and reports. Empty replies still
     * count; failed replies never reach this method.
     */
    private void checkQuerySkuResultNew(boolean querySubs, List<ProductDetails> productDetails)
    {
        if (productDetails != null && productDetails.size() != 0)
        {
            if (querySubs)
            {
                mGameSku.setSubSku(productDetails);
            }
            else
            {
                mGameSku.setInAppSku(productDetails);
            }
        }

        mQueryTypeCount++;

        if (mQueryTypeCount == getSupportedSkuTypeCount())
        {
            if (mListener != null)
            {
                mListener.onQuerySkuDetail(new SkuQueryResult(mGameSku.getAllSkuList()));
            }
        }
    }

    /**
     * Skipping startConnection when already ready means a reconnect timer that fires after
     * recovery does nothing.
     */
    private void connectBillingClient()
    {
        if (!mBillingClient.isReady())
        {
            mBillingClient.startConnection(this);
        }
    }

    private void setSubSupportState()
    {
        BillingResult subSupport = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (subSupport.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            mIsSubSupport = true;
        }
    }

    /**
     * Number of detail replies checkQuerySkuResultNew waits for: 2 with subscriptions supported,
     * otherwise 1.
     */
    private int getSupportedSkuTypeCount()
    {
        return isSupportSub() ? 2 : 1;
    }

    /**
     * Only the first product id of the purchase is used. A purchase whose details are not cached
     * is handled as in-app.
     */
    private void handlePurchase(Purchase purchase, SkuPurchaseResult resultBuffer)
    {
        if (purchase != null)
        {
            List<String> products = purchase.getProducts();
            String sku = products.get(0);
            boolean isSubProduct = false;
            ProductDetails skuDetails = mGameSku.getTargetSkuDetail(sku);
            if (skuDetails != null && skuDetails.getProductType().equals(BillingClient.ProductType.SUBS))
            {
                isSubProduct = true;
            }

            // A purchased subscription is stored and passed to onOwnedProductCallBack, which
            // forwards only the first one per instance.
            if (isSubProduct && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                mPurchasedSubsList.add(purchase);

                OwnedPurchaseResult ownedPurchaseResult = new OwnedPurchaseResult();
                ownedPurchaseResult.PurchasedSubsList = new ArrayList<Purchase>();
                ownedPurchaseResult.PurchasedSubsList.add(purchase);
                onOwnedProductCallBack(ownedPurchaseResult);
            }

            // The long purchase time gives the same key text as the string form in
            // consumeRewarded, so records made there match here.
            String recordKey = getRewardRecordKey(sku, purchase.getPurchaseTime());
            if (mRewardRecord != null && !mRewardRecord.isRewarded(recordKey))
            {
                // Only a PURCHASED purchase marks the result Success with its info; any other
                // state is reported with whatever State the shared object already holds.
                if (isSubProduct && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    resultBuffer.PurchaseInfo = purchase;
                    resultBuffer.State = SkuPurchaseResult.PurchaseState.Success;
                }
                else if (!isSubProduct && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    resultBuffer.PurchaseInfo = purchase;
                    resultBuffer.State = SkuPurchaseResult.PurchaseState.Success;
                }

                // Until SDKManager.UnityInitFlag is true the result is kept in mRewardBuffer
                // instead of being sent.
                if (SDKManager.UnityInitFlag)
                {
                    triggerRewardLogic(resultBuffer);
                }
                else
                {
                    mRewardBuffer = resultBuffer;
                }
            }

            // Only PURCHASED purchases are consumed or acknowledged, whether or not they were
            // rewarded; pending ones are left until a later update or query.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                consumePurchase(isSubProduct, purchase);
            }
        }
    }

    /**
     * A subscription is acknowledged and an in-app item is consumed, which lets the item be bought
     * again. Nothing is sent while the client is not ready.
     */
    private void consumePurchase(boolean isSubsProduct, final Purchase purchase)
    {
        if (!isBillingClientValid())
        {
            return;
        }

        if (isSubsProduct && !mIsQueryingSubs)
        {
            mIsQueryingSubs = true;
            final AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener()
            {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        LogCenter.eTest("UnityPay-->", "subs consume over");
                    }
                    mIsQueryingSubs = false;
                }
            };
            mBillingClient.acknowledgePurchase(consumeParams, listener);
        }
        else if (!mIsQueryingInaApp)
        {
            mIsQueryingInaApp = true;
            final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            ConsumeResponseListener listener = new ConsumeResponseListener()
            {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        LogCenter.eTest("UnityPay-->", "inApp consume over");
                    }
                    mIsQueryingInaApp = false;
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Builds one INAPP entry per stored id; an OK reply fills the cache, and any other reply
     * schedules a delayed retry.
     */
    private void queryInAppSku()
    {
        if (mInAppSkuList == null || mInAppSkuList.size() == 0)
        {
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : mInAppSkuList)
        {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener()
                {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            checkQuerySkuResultNew(false, productDetailsList);
                        }
                        else
                        {
                            reTryQueryInAppSku();
                        }
                    }
                }
        );
    }

    /**
     * Same as queryInAppSku but with SUBS entries, and an OK reply is stored as subscription
     * details.
     */
    private void querySubsSku()
    {
        if (mSubsSkuList == null || mSubsSkuList.size() == 0)
        {
            return;
        }
        List<QueryProductDetailsParams.Product> subSkuList = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : mSubsSkuList)
        {
            subSkuList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .setProductId(sku)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(subSkuList)
                        .build();
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener()
                {
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            checkQuerySkuResultNew(true, productDetailsList);
                        }
                        else
                        {
                            reTryQueryInAppSku();
                        }
                    }
                }
        );
    }

    public void onResume()
    {
    }

    /**
     * While not ready, Query_Owned is queued once so the query runs after the next successful
     * setup.
     */
    private void queryPurchase()
    {
        if (isBillingClientValid())
        {
            queryInAppPurchase();
            querySubsPurchase();
        }
        else if (mTaskQueue != null && !mTaskQueue.contains(PayClientTaskType.Query_Owned))
        {
            mTaskQueue.add(PayClientTaskType.Query_Owned);
        }
    }

    /**
     * Each owned in-app purchase goes through handlePurchase with a fresh result, so items bought
     * earlier but never consumed are reported if not yet rewarded, then consumed.
     */
    private void queryInAppPurchase()
    {
        if (mBillingClient == null)
        {
            return;
        }
        PurchasesResponseListener listener = new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    for (Purchase purchase : purchases)
                    {
                        handlePurchase(purchase,new SkuPurchaseResult());
                    }
                }
                else
                {
                    reTryQueryOwnedInApp();
                }
            }
        };
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), listener);
    }

    /**
     * A non-empty reply sends only the first purchase through handlePurchase. An empty reply is
     * retried once; if it is empty again, the empty list is passed to onOwnedProductCallBack. A
     * non-OK reply is retried with a delay.
     */
    private void querySubsPurchase()
    {
        if (mBillingClient == null)
        {
            return;
        }

        PurchasesResponseListener listener = new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    OwnedPurchaseResult ownedPurchaseResult = new OwnedPurchaseResult();
                    if (purchases != null && purchases.size() > 0)
                    {
                        Purchase purchase = purchases.get(0);
                        ownedPurchaseResult.PurchasedSubsList = purchases;
                        handlePurchase(purchase,new SkuPurchaseResult());
                    }
                    else
                    {
                        if (mIsTryQuerySubs)
                        {
                            ownedPurchaseResult.PurchasedSubsList = purchases;
                            onOwnedProductCallBack(ownedPurchaseResult);
                        }
                        else
                        {
                            mIsTryQuerySubs = true;
                            reTryQueryOwnedSubs();
                            LogCenter.eTest("UnityPay-->", "retry querySubs when first query result is empty");
                        }
                    }
                }
                else
                {
                    reTryQueryOwnedSubs();
                }
            }
        };
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build(), listener);
    }

    /**
     * Both overloads build the key as sku + "_" + time, so a time read as text and one read as a
     * long give the same key.
     */
    private String getRewardRecordKey(String sku, String time)
    {
        return sku + "_" + time;
    }

    private String getRewardRecordKey(String sku, long time)
    {
        return sku + "_" + time;
    }

    /**
     * Duplicates are skipped, so several calls made while disconnected lead to one replay per task
     * type.
     */
    private void addTask(PayClientTaskType type)
    {
        if (mTaskQueue != null && !mTaskQueue.contains(type))
        {
            mTaskQueue.add(type);
        }
    }

    /**
     * The flag is set before the listener call, so no later call to this method reaches the
     * listener.
     */
    private void onOwnedProductCallBack(OwnedPurchaseResult ownedPurchaseResult)
    {
        if (mListener != null && !mIsQuerySubsCall)
        {
            mIsQuerySubsCall = true;
            mListener.onQueryOwnedPurchase(ownedPurchaseResult);
        }
    }

    /**
     * The delay is 2 to the power of min(3, attempts) seconds: 2 s, 4 s, then 8 s for every
     * attempt after that.
     */
    private void reTryConnect()
    {
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                connectBillingClient();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(3, ++mReConnectedCount))));
    }

    /**
     * Backs off at 2, 4, 8, 16, 32, then 64 seconds for every attempt after that; nothing is
     * scheduled if there are no in-app ids.
     */
    private void reTryQueryInAppSku()
    {
        if (mInAppSkuList == null || mInAppSkuList.size() == 0)
        {
            return;
        }
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                queryInAppSku();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6, ++mReQuerySkuCount))));
    }

    /**
     * Shares mReQueryOwnedCount with reTryQueryOwnedInApp, so after one in-app retry at 2 s the
     * first subscription retry waits 4 s; the delay stops growing at 64 s.
     */
    private void reTryQueryOwnedSubs()
    {
        if (mHandler != null)
        {
            mHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    LogCenter.eTest("UnityPay-->", "retry query subs");
                    querySubsPurchase();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6, ++mReQueryOwnedCount))));
        }
    }

    /**
     * Retries the in-app owned-purchase query on the handler thread, sharing the backoff counter
     * with reTryQueryOwnedSubs.
     */
    private void reTryQueryOwnedInApp()
    {
        if (mHandler != null)
        {
            mHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    queryInAppPurchase();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6, ++mReQueryOwnedCount))));
        }
    }
}
