package com.google.android.gms.common.api;

/**
 * Plain stand-in for Google Play services' ApiException (not served here), thrown by the Google Sign-In
 * and Play Age Signals stand-ins: a failed call's status code.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
