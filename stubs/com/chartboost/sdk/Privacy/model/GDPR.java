package com.chartboost.sdk.Privacy.model;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public class GDPR extends DataUseConsent {
    public enum GDPR_CONSENT {
        NON_BEHAVIORAL, BEHAVIORAL
    }

    public GDPR(GDPR_CONSENT consent) {
        super(consent.name());
    }
}
