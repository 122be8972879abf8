package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.BidWithNotification;

/**
 * Plain stand-in for Facebook Bidding Kit (an ad service, not rebuilt).
 */
public interface BidResponseCallback {
    void handleBidResponse(BidWithNotification bid);

    void handleBidResponseFailure(String message);
}
