package com.google.android.play.agesignals;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** Part of the Play Age Signals stand-in: a failed check with its error code. */
public class AgeSignalsException extends ApiException {
    private final int errorCode;

    public AgeSignalsException(int errorCode) {
        super(errorCode, "Age signals error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Status getStatus() {
        return new Status(errorCode, getMessage());
    }
}
