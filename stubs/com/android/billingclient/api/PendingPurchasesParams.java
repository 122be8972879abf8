package com.android.billingclient.api;

/** Part of the plain Play Billing stand-in: which pending purchases the client accepts (the stand-in accepts them all). */
public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
