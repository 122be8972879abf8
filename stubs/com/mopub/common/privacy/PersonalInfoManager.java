package com.mopub.common.privacy;

/**
 * Plain stand-in for the MoPub SDK (not served; the ad service is not rebuilt).
 */
public class PersonalInfoManager {
    /** Whether GDPR applies to the user; unknown (null) until the SDK has asked its server. */
    public Boolean gdprApplies() {
        // Always null here, unlike the SDK, which answers once its server has replied.
        return null;
    }

    public void grantConsent() {
    }

    public void revokeConsent() {
    }
}
