package com.caltanix.sdk.account.ageinfo;

import com.caltanix.sdk.account.bean.CGAccountInfo;

/**
 * Holds the minor-privacy state (age phase, consent) of the logged-in account, as the account
 * info last reported it.
 */
public class CGAccountAgeManager {
    private static final CGAccountAgeManager instance = new CGAccountAgeManager();
    /**
     * Null until set and after clear; the last set wins.
     */
    private CGAccountInfo.Compliance minorPrivacyInfo;

    public static CGAccountAgeManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, like the clear, so a set and a clear from different threads don't interleave.
     */
    public synchronized void setMinorPrivacyInfo(CGAccountInfo.Compliance compliance) {
        minorPrivacyInfo = compliance;
    }

    public synchronized void clearMinorPrivacyInfo() {
        minorPrivacyInfo = null;
    }
}
