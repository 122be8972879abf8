package com.applovin.sdk;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Plain stand-in for AppLovin MAX (the ad service itself is not rebuilt here).
 * The consent geography comes from the device's country: the EEA, the UK and Switzerland are GDPR.
 */
public class AppLovinSdkConfiguration {
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    /**
     * The real SDK gets the geography from its own servers. This stub reads the device locale
     * instead.
     */
    private final String mCountryCode = Locale.getDefault().getCountry();

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        if (mCountryCode.isEmpty()) {
            return ConsentFlowUserGeography.UNKNOWN;
        }
        return GDPR_COUNTRIES.contains(mCountryCode.toUpperCase(Locale.ROOT))
                ? ConsentFlowUserGeography.GDPR : ConsentFlowUserGeography.OTHER;
    }

    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR,
        OTHER
    }
}
