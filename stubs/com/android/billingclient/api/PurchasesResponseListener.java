package com.android.billingclient.api;

/** Part of the plain Play Billing stand-in: the listener the billing client calls back. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> list);
}
