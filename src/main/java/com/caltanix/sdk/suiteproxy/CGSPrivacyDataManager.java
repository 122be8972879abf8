package com.caltanix.sdk.suiteproxy;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.DeviceUtils;

/**
 * Where the SDK reads device data. Once the compliance suite registers its privacy rules, they
 * decide; before that the device's own values are used.
 */
public class CGSPrivacyDataManager {
    private static final CGSPrivacyDataManager INSTANCE = new CGSPrivacyDataManager();
    /**
     * volatile so that rules registered on one thread are seen by readers on other threads.
     */
    private volatile MinorPrivacy minorPrivacy;

    public static CGSPrivacyDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Passing null returns to the device's own values.
     */
    public void setMinorPrivacy(MinorPrivacy minorPrivacy) {
        this.minorPrivacy = minorPrivacy;
    }

    public String getAndroidID() {
        // Read once so that a concurrent setMinorPrivacy cannot change it between the check and
        // the use.
        MinorPrivacy privacy = minorPrivacy;
        return privacy != null ? privacy.getAndroidID() : DeviceUtils.getAndroidId(ContextConstantUtils.getCurrentContext());
    }

    public String getDeviceName() {
        MinorPrivacy privacy = minorPrivacy;
        return privacy != null ? privacy.getDeviceName() : DeviceUtils.getDeviceName();
    }
}
