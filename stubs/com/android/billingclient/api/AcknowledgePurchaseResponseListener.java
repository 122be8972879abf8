package com.android.billingclient.api;

/** Part of the plain Play Billing stand-in: the listener the billing client calls back. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
