/*
 * Pairs an ad view with an array of extra parameters, keeping both references exactly as passed.
 */
package com.evreNix.data;

import com.evreNix.view.adView.AdViewBase;

public class PosEntry {
    public AdViewBase mAdViewBase;
    public Object[] mParams;

    public PosEntry(AdViewBase adViewBase, Object[] objects) {
        mAdViewBase = adViewBase;
        mParams = objects;
    }
}
