package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The store behind the Play Billing stand-in. Its catalogue holds the products it is given (the
 * Play Console's part); it owns nothing and sells nothing: only a test's own queuePurchase or
 * addOwnedPurchase makes a purchase. Purchases are signed with sign(), which the stand-in payment
 * server checks, and it confirms only a purchase JSON the store gave out (issuedJson).
 */
public final class BillingStandIn {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final Map<Purchase, String> ownedPurchases = new LinkedHashMap<>();
    private static final Map<String, Boolean> queued = new HashMap<>();
    /** Purchase token -> the purchase JSON the store gave out with it; kept across reset(). */
    private static final Map<String, String> issued = new HashMap<>();
    static volatile boolean available = true;

    private BillingStandIn() {
    }

    /** Adds a product to the catalogue ("inapp" or "subs"; price in micros of the currency). */
    public static synchronized void addProduct(String productId, String productType, String title, long priceMicros, String currency) {
        products.put(productId, new ProductDetails(productId, productType, title, priceMicros, currency));
    }

    /** Tests only: the next purchase flow for this product succeeds (pending if asked). */
    public static synchronized void queuePurchase(String productId, boolean pending) {
        queued.put(productId, pending);
    }

    /** Tests only: the account owns this unfinished purchase, as if bought earlier. */
    public static synchronized Purchase addOwnedPurchase(String productId, String accountId, String profileId) {
        return own(productId, accountId, profileId, false);
    }

    /** Whether the device can bill at all; a client connecting while false gets BILLING_UNAVAILABLE. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static synchronized void reset() {
        products.clear();
        ownedPurchases.clear();
        queued.clear();
        available = true;
    }

    /** The stand-in store's signature of a purchase JSON. */
    public static String sign(String purchaseJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase JSON the store gave out with this token, or null when it made no such purchase. */
    public static synchronized String issuedJson(String purchaseToken) {
        return issued.get(purchaseToken);
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : ownedPurchases.entrySet()) {
            if (entry.getValue().equals(productType)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    static synchronized Purchase takeQueued(BillingFlowParams params) {
        if (params.productDetailsParamsList.isEmpty() || params.productDetailsParamsList.get(0).productDetails == null) {
            return null;
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Boolean pending = queued.remove(productId);
        if (pending == null) {
            return null;
        }
        return own(productId, params.obfuscatedAccountId, params.obfuscatedProfileId, pending);
    }

    static synchronized boolean consume(String token) {
        Purchase purchase = find(token);
        return purchase != null && ownedPurchases.remove(purchase) != null;
    }

    static synchronized boolean acknowledge(String token) {
        Purchase purchase = find(token);
        if (purchase == null) {
            return false;
        }
        try {
            String type = ownedPurchases.remove(purchase);
            String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
            ownedPurchases.put(new Purchase(json, sign(json)), type);
            issued.put(token, json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static Purchase find(String token) {
        for (Purchase purchase : ownedPurchases.keySet()) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase own(String productId, String accountId, String profileId, boolean pending) {
        ProductDetails details = products.get(productId);
        String type = details != null ? details.getProductType() : BillingClient.ProductType.INAPP;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + UUID.randomUUID())
                    .put("packageName", "standin")
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", pending ? 4 : 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false)
                    .put("autoRenewing", BillingClient.ProductType.SUBS.equals(type));
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            if (profileId != null) {
                json.put("obfuscatedProfileId", profileId);
            }
            String text = json.toString();
            Purchase purchase = new Purchase(text, sign(text));
            ownedPurchases.put(purchase, type);
            issued.put(purchase.getPurchaseToken(), text);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
