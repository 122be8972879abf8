package com.facebook.biddingkit.gen;

/**
 * Plain stand-in for Facebook Bidding Kit (an ad service, not rebuilt).
 */
public class BidWithNotification {
    /**
     * Sends nothing in this stub; Bidding Kit notifies the bidder of the win.
     */
    private final double price;
    private final String payload;

    public BidWithNotification(double price, String payload) {
        this.price = price;
        this.payload = payload;
    }

    /** Price in cents (CPM). */
    public double getPrice() {
        return price;
    }

    public String getPayload() {
        return payload;
    }

    public void notifyWin() {
    }

    public void notifyLoss() {
    }
}
