/*
 * Dismisses the DIYAdmob ad screen: detaches the ad view, tells the DIYAdmob the ads closed,
 * clears the shared static and finishes the activity.
 */
package com.pl.ads.view;

import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;

class DIYAdmobCloseClickListener implements View.OnClickListener {

    final DIYAdmobActivity activity;

    DIYAdmobCloseClickListener(DIYAdmobActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Failures here, a missing data source included, are ignored so the close still goes
        // ahead.
        try {
            NativeExpressAdView adView = DIYAdmobActivity.mDIYAdmob.getAdView();
            activity.mContainer1.removeView(adView);
        } catch (Exception e) {
        }
        if (DIYAdmobActivity.mDIYAdmob != null) {
            DIYAdmobActivity.mDIYAdmob.adsClosed();
        }
        DIYAdmobActivity.mDIYAdmob = null;
        activity.finish();
    }

}
