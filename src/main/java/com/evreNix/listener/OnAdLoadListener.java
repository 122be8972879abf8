/*
 * Callback told, with the ad view, whether its load succeeded or failed.
 */
package com.evreNix.listener;

import com.evreNix.view.adView.AdViewBase;

public interface OnAdLoadListener {
    public void onLoaded(AdViewBase avb);
    public void onLoadFailed(AdViewBase avb);
}
