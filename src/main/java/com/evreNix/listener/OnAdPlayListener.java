/*
 * Callback given the ad view when it grants a reward and when it closes.
 */
package com.evreNix.listener;

import com.evreNix.view.adView.AdViewBase;

public interface OnAdPlayListener {
    void onRewarded(AdViewBase dataInterface);
    void onClosed(AdViewBase dataInterface);
}
