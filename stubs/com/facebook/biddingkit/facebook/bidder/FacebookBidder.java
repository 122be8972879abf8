package com.facebook.biddingkit.facebook.bidder;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import standin.ads.StandInAds;

/**
 * Plain stand-in for Facebook Bidding Kit (an ad service, not rebuilt): a placement that fills bids
 * StandInAds.bidPrice (USD CPM, reported in cents); one with no fill gets no bid.
 */
public class FacebookBidder {
    private final String placementId;

    private FacebookBidder(String placementId) {
        this.placementId = placementId;
    }

    public void retrieveBidWithNotificationCompleted(BidResponseCallback callback) {
        if (StandInAds.fills(placementId)) {
            callback.handleBidResponse(new BidWithNotification(StandInAds.bidPrice * 100, placementId));
        } else {
            callback.handleBidResponse(null);
        }
    }

    public static class Builder {
        private final String placementId;

        /**
         * Only the placement ID is kept; the app ID, format and token are ignored.
         */
        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
            this.placementId = placementId;
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public FacebookBidder buildWithNotifier() {
            return new FacebookBidder(placementId);
        }
    }
}
