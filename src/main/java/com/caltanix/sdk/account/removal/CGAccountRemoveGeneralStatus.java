package com.caltanix.sdk.account.removal;

/**
 * Where the account stands in the removal process.
 */
public enum CGAccountRemoveGeneralStatus {
    /**
     * Unknown covers no answer yet, logged out, and any code other than 0 or 1.
     */
    Unknown, Normal, Removing
}
