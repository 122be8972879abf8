package net.pubnative.lite.sdk;

/**
 * Plain stand-in for PubNative HyBid (not served; the ad service is not rebuilt).
 */
public class UserDataManager {
    private boolean consent;
    private String usPrivacy;

    public void grantConsent() {
        consent = true;
    }

    public void setIABUSPrivacyString(String privacy) {
        usPrivacy = privacy;
    }
}
