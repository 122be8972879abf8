package com.caltanix.sdk.suiteproxy;

import java.util.List;

/** Device and user data as the privacy (minor protection) rules allow it to be read. */
public interface MinorPrivacy {
    String getAndroidID();

    String getOsVersion();

    String getDeviceName();

    String getCarrier();

    String getUserAgent();

    String getAdjustId();

    String getGoogleAdId();

    String getFAID();

    String getPushToken();

    /**
     * Set and read as int codes; what each value means is up to the implementation.
     */
    void setAgeTag(int ageTag);

    void setParentsAuthorized(int parentsAuthorized);

    int getAgeTag();

    int getParentsAuthorized();

    List<String> getPrivacyDataList();
}
