package com.vungle.warren.error;

/** Plain stand-in for the Vungle SDK (not served): only the members the project calls. */
public class VungleException extends Exception {
    public static final int NO_SERVE = 1;
    public static final int PLACEMENT_NOT_FOUND = 13;
    public static final int INCORRECT_APP_ID = 26;

    private final int code;

    public VungleException(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
