package com.chartboost.sdk.Privacy.model;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public class CCPA extends DataUseConsent {
    public enum CCPA_CONSENT {
        OPT_OUT_SALE, OPT_IN_SALE
    }

    public CCPA(CCPA_CONSENT consent) {
        super(consent.name());
    }
}
