package com.tapjoy;

/** Plain stand-in for the Tapjoy SDK (not served): only the members the project calls. */
public class TJPrivacyPolicy {
    private String userConsent;
    private boolean subjectToGDPR;
    private String usPrivacy;

    public void setUserConsent(String consent) {
        userConsent = consent;
    }

    public void setSubjectToGDPR(boolean gdprApplicable) {
        subjectToGDPR = gdprApplicable;
    }

    public void setUSPrivacy(String privacyValue) {
        usPrivacy = privacyValue;
    }
}
