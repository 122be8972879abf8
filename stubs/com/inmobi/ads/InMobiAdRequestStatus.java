package com.inmobi.ads;

/** Plain stand-in for the InMobi SDK (not served): only the members the project calls. */
public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
