package com.caltanix.sdk.account;

import com.caltanix.sdk.CGError;

/**
 * Errors of the account removal flow; each call gives a fresh error.
 */
public class CGAccountError {

    /**
     * Codes 1130 to 1132 belong to this flow; each call builds a new CGError.
     */
    public static CGError CurrentAccountStatus() {
        return CGError.createUnKnowError(1130, "The account is not being removed");
    }

    public static CGError MissingDeletionDetails() {
        return CGError.createUnKnowError(1131, "The removal details are missing");
    }

    public static CGError CGUserCancels() {
        return CGError.createUnKnowError(1132, "The user cancelled");
    }
}
