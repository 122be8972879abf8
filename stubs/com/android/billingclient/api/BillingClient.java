/*
 * The connection is only a flag, set before the setup callback is posted; no purchase screen ever
 * appears, and onBillingServiceDisconnected is never called, unlike the real client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plain stand-in for the Play Billing client (the billing service is not rebuilt). It connects to
 * the stand-in store, BillingStandIn, which owns nothing and sells nothing by itself: a purchase
 * flow ends USER_CANCELED unless a test queued that product. Answers come on the main thread, as
 * the real client gives them.
 */
public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = BillingStandIn.available;
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(code, ready ? "" : "Billing is unavailable")));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        if (!ready) {
            post(() -> l.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = BillingStandIn.products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        post(() -> l.onProductDetailsResponse(ok(), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        if (!ready) {
            post(() -> l.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<Purchase> owned = BillingStandIn.owned(params.productType);
        post(() -> l.onQueryPurchasesResponse(ok(), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final Purchase purchase = BillingStandIn.takeQueued(params);
        post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            } else {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(ok(), purchases);
            }
        });
        return ok();
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        // Without a connection, this method and acknowledgePurchase report ITEM_NOT_OWNED, where
        // the real client answers SERVICE_DISCONNECTED.
        final boolean done = ready && BillingStandIn.consume(params.purchaseToken);
        post(() -> l.onConsumeResponse(done ? ok() : notOwned(), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        final boolean done = ready && BillingStandIn.acknowledge(params.purchaseToken);
        post(() -> l.onAcknowledgePurchaseResponse(done ? ok() : notOwned()));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener l) {
        if (!ready) {
            post(() -> l.onBillingConfigResponse(disconnected(), null));
            return;
        }
        // The country comes from the device locale, not from the Play account as in the real
        // client.
        final BillingConfig config = new BillingConfig(Locale.getDefault().getCountry());
        post(() -> l.onBillingConfigResponse(ok(), config));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Both enablePendingPurchases calls do nothing and build never throws, whereas the real
         * build rejects a client without pending purchases enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
