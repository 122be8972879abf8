package com.android.billingclient.api;

/** Part of the plain Play Billing stand-in: parameters of getBillingConfigAsync (none). */
public class GetBillingConfigParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
