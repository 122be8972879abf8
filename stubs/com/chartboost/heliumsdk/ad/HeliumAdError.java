package com.chartboost.heliumsdk.ad;

/** Plain stand-in for the Chartboost Helium SDK (not served): only the members the project calls. */
public class HeliumAdError {
    public static final int NO_FILL = 2;

    public int code;
    private final String message;

    public HeliumAdError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }
}
