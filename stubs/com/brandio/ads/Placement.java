package com.brandio.ads;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public class Placement {
    private final String id;

    Placement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public AdRequest newAdRequest() {
        return new AdRequest(id);
    }
}
