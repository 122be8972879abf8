/*
 * Returns the activity's mTouchable, so touches on the strip are consumed, and scrolling blocked,
 * only while the intro runs.
 */
package com.pl.ads.view;

import android.view.MotionEvent;
import android.view.View;

class DIYFacebookScrollTouchBlocker implements View.OnTouchListener {

    final DIYFacebookActivity activity;

    DIYFacebookScrollTouchBlocker(DIYFacebookActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return activity.mTouchable;
    }

}
