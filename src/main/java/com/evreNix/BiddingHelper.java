/*
 * Reads a JSON placement config and either asks the listener to load a normal ad or runs a
 * header-bidding request on a new thread, passing the result to the listener. Listener calls on
 * the bidding path come from the bidding kit's callbacks and are not moved to the UI thread here.
 */
package com.evreNix;

import android.content.Context;
import android.text.TextUtils;

import com.evreNix.utils.AdUtil;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import org.json.JSONObject;

public class BiddingHelper {

    public static void requestHeaderBidding(final Context context, String placement_facebook, FacebookAdBidFormat bidFormat, BiddingListener listener) {
        // With a missing context, config or listener, the method returns without ever calling the
        // listener.
        if (context == null || TextUtils.isEmpty(placement_facebook) || listener == null) {
            return;
        }
        try {
            // getString and getBoolean throw when a key is missing, so placementID, appID,
            // customID and isHeaderBidding are all required. customID is read only to enforce that
            // it is present, and extraFill defaults to false.
            JSONObject jsonObject = new JSONObject(placement_facebook);
            final String placementID = jsonObject.getString("placementID");
            final String appID = jsonObject.getString("appID");
            jsonObject.getString("customID");
            boolean isHeaderBidding = jsonObject.getBoolean("isHeaderBidding");
            final boolean extraFill = jsonObject.optBoolean("extraFill", false);
            if (!isHeaderBidding) {
                listener.loadNormalAd(placementID);
                return;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Getting the bidder token and running the bid both happen on this separate
                    // thread, never on the caller's thread.
                    String bidderToken = BidderTokenProvider.getBidderToken(context);
                    // Test mode follows AdUtil.debug.
                    new FacebookBidder.Builder(appID, placementID, bidFormat, bidderToken)
                            .setTestMode(AdUtil.debug)
                            .buildWithNotifier()
                            .retrieveBidWithNotificationCompleted(new BidResponseCallback() {
                                @Override
                                public void handleBidResponse(BidWithNotification bidWithNotification) {
                                    // When the bid response is empty, extraFill falls back to a
                                    // normal ad; otherwise an error with code 0 is reported.
                                    if (bidWithNotification != null) {
                                        listener.loadBiddingAd(placementID, bidWithNotification);
                                    } else{
                                        if (extraFill){
                                            listener.loadNormalAd(placementID);
                                        }else {
                                            listener.onError(placementID, 0, "BidWithNotification==null");
                                        }
                                    }
                                }

                                @Override
                                public void handleBidResponseFailure(String s) {
                                    // A transport or bidder failure reports code 1 with the kit's
                                    // message.
                                    listener.onError(placementID, 1, s);
                                }
                            });
                }
            });
            thread.start();
        } catch (Exception e) {
            // Any parse error falls back to a normal ad, passing the whole raw config string as
            // the placement id.
            listener.loadNormalAd(placement_facebook);
        }

    }

    /**
     * Exactly one of these methods is called per request that passes the input checks: a normal
     * load, a bid result, or an error with code 0 for an empty bid or code 1 for a failure.
     */
    public interface BiddingListener {
        void loadNormalAd(String placementID);

        void loadBiddingAd(String placementID, BidWithNotification bidWithNotification);

        void onError(String placementID, int what, String msg);
    }
}
