/*
 * Callback given the ad view when a bidding request succeeds or fails.
 */
package com.evreNix.listener;

import com.evreNix.view.adView.AdViewBase;

public interface OnBiddingRequestListener {
    void onSuccess(AdViewBase dataInterface);
    void onFailed(AdViewBase dataInterface);
}
