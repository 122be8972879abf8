package com.adcolony.sdk;

/** Plain stand-in for the AdColony SDK (not served): only the members the project calls. */
public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
