package com.tapjoy;

/** Plain stand-in for the Tapjoy SDK (not served): only the members the project calls. */
public class TJPrivacyPolicy {
    /**
     * Privacy settings are ignored here; the SDK passes them on.
     */
    public void setUserConsent(String consent) {
    }

    public void setSubjectToGDPR(boolean gdprApplicable) {
    }

    public void setUSPrivacy(String privacyValue) {
    }
}
