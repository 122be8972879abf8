package com.tapjoy;

/** Plain stand-in for the Tapjoy SDK (not served): only the members the project calls. */
public class TJError {
    public int code;
    public String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
