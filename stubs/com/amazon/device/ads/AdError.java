package com.amazon.device.ads;

/**
 * Plain stand-in for Amazon Publisher Services (APS) header bidding (the bid service is not rebuilt
 * here).
 */
public class AdError {
    private final ErrorCode mCode;
    private final String mMessage;

    public AdError(ErrorCode code, String message) {
        mCode = code;
        mMessage = message;
    }

    public ErrorCode getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public enum ErrorCode {
        NO_FILL,
        NETWORK_ERROR,
        INTERNAL_ERROR
    }
}
