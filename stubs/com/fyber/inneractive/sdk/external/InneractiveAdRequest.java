package com.fyber.inneractive.sdk.external;

/** Plain stand-in for the Fyber Marketplace SDK (not served): only the members the project calls. */
public class InneractiveAdRequest {
    private final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() {
        return spotId;
    }
}
