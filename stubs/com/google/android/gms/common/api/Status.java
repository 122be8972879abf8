package com.google.android.gms.common.api;

/**
 * Plain stand-in for Google Play services' Status (not served here), handed out by the Play Age Signals
 * stand-in: a failed call's code and message.
 */
public class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
