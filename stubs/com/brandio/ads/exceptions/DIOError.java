package com.brandio.ads.exceptions;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public class DIOError {
    public enum ErrorCode {
        NoFill(1), InitError(2), ErrorLoading(3);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final ErrorCode errorCode;
    private final String message;

    public DIOError(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
