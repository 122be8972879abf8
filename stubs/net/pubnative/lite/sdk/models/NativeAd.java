package net.pubnative.lite.sdk.models;

/**
 * Plain stand-in for PubNative HyBid (an ad SDK, not rebuilt).
 */
public class NativeAd {
    private final String zoneId;
    private final int bidPoints;

    public NativeAd(String zoneId, int bidPoints) {
        this.zoneId = zoneId;
        this.bidPoints = bidPoints;
    }

    /** Bid in the network's points (1 point = 0.001 USD CPM). */
    public int getBidPoints() {
        return bidPoints;
    }

    /**
     * Gives the zone id here, unlike HyBid, which gives the ad's title.
     */
    public String getTitle() {
        return zoneId;
    }

    public String getDescription() {
        return "";
    }

    public String getCallToActionText() {
        return "Open";
    }
}
