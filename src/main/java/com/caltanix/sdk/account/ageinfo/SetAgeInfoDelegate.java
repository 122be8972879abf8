package com.caltanix.sdk.account.ageinfo;

import com.caltanix.sdk.CGError;

/**
 * One callback for both outcomes; check error for null first.
 */
public interface SetAgeInfoDelegate {
    /**
     * error is null when the age was recorded.
     */
    void onSetAgeInfoDelegate(CGError error);
}
