package com.android.billingclient.api;

/** Part of the plain Play Billing stand-in: the product type whose owned purchases are asked for. */
public class QueryPurchasesParams {
    final String productType;

    QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // A null product type builds here; the real builder throws.
            return new QueryPurchasesParams(productType);
        }
    }
}
