/*
 * Supplies CGError objects for three UMP failures, each built by createUnKnowError from one of the
 * codes below with a null second argument.
 */
package com.caltanix.sdk.compliancesuite;

import com.caltanix.sdk.CGError;

public class CGComplianceSuiteError {

    /**
     * Codes 3372 to 3374, each passed by exactly one factory method below.
     */
    public static class ErrorCode {
        public static final int UMP_INSTALL_FAILED = 3372;
        public static final int UMP_NOT_INITIALIZED = 3373;
        public static final int UMP_DISPLAY_FAILED = 3374;
    }

    public static CGError umpInstallFailed() {
        return CGError.createUnKnowError(ErrorCode.UMP_INSTALL_FAILED, null);
    }

    public static CGError umpNotInitialized() {
        return CGError.createUnKnowError(ErrorCode.UMP_NOT_INITIALIZED, null);
    }

    public static CGError umpDisplayFailed() {
        return CGError.createUnKnowError(ErrorCode.UMP_DISPLAY_FAILED, null);
    }
}
