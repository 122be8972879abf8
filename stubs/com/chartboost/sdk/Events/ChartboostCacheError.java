package com.chartboost.sdk.Events;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public class ChartboostCacheError {
    public enum Code {
        INTERNAL(0), NO_AD_FOUND(1), NETWORK_FAILURE(2);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public final Code code;

    public ChartboostCacheError(Code code) {
        this.code = code;
    }
}
