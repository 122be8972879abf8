package com.chartboost.sdk.Model;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public class CBError {
    public enum CBImpressionError {
        INTERNAL, NO_AD_FOUND, NETWORK_FAILURE
    }
}
