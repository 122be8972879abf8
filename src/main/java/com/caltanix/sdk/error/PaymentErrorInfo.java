package com.caltanix.sdk.error;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.google.gson.Gson;

/** The purchase a unified payment error belongs to. */
public class PaymentErrorInfo implements Proguard {
    public String productId;
    public String throughCargo;
    public String providerOrderId;

    /**
     * Gson leaves null fields out by default, so a field that was never set is missing from the
     * text.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
