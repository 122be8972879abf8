package com.android.billingclient.api;

/** Part of the plain Play Billing stand-in: the billing country of the Play account. */
public class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
