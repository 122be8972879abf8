package com.caltanix.sdk.payment;

import com.caltanix.sdk.BaseModule;
import com.google.gson.JsonObject;

/**
 * Base of the payment helpers that CGPayment loads by adapter name ("googleiab" gives
 * payment.googleiab.CGGoogleiabHelper). A helper is usable once initialize has run.
 */
public abstract class BasePaymentHelper extends BaseModule {
    protected boolean helperInitialized = false;

    /** Whether a purchase can be started now. */
    public boolean canMakePurchases() {
        // This base class always answers false. A helper must override it for purchases to be
        // possible.
        return false;
    }

    /** The BI data of a purchase of productID; purchaseData may carry the paid amount. */
    protected abstract JsonObject createBaseDateToBiPayment(String productID, Object purchaseData);

    /** Releases what the helper holds, before it builds it anew. */
    protected void destroy() {
        // This only forwards to onDestroy, so a helper's cleanup belongs in onDestroy.
        onDestroy();
    }
}
