package com.inmobi.ads;

/** Plain stand-in for the InMobi SDK (not served): only the members the project calls. */
public class AdMetaInfo {
    private final double bid;

    public AdMetaInfo(double bid) {
        this.bid = bid;
    }

    public double getBid() {
        return bid;
    }
}
