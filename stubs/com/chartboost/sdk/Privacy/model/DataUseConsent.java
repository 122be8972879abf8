package com.chartboost.sdk.Privacy.model;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public abstract class DataUseConsent {
    private final String consent;

    protected DataUseConsent(String consent) {
        this.consent = consent;
    }

    public String getConsent() {
        return consent;
    }
}
