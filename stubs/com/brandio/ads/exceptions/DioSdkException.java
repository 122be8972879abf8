package com.brandio.ads.exceptions;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public class DioSdkException extends Exception {
    public DioSdkException(String message) {
        super(message);
    }
}
