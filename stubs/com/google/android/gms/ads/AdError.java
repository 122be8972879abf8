package com.google.android.gms.ads;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt).
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
