package com.chartboost.sdk.Privacy.model;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public abstract class DataUseConsent {
    /**
     * The consent string is dropped here; the real class keeps it.
     */
    protected DataUseConsent(String consent) {
    }
}
