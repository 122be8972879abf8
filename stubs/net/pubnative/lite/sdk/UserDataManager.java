package net.pubnative.lite.sdk;

/**
 * Plain stand-in for PubNative HyBid (not served; the ad service is not rebuilt).
 */
public class UserDataManager {
    /**
     * Nothing is stored here, unlike HyBid, which records the consent.
     */
    public void grantConsent() {
    }

    public void setIABUSPrivacyString(String privacy) {
    }
}
