package com.pl.ads.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch gate for the ad strip.
 */
class DIYFacebookScrollTouchBlocker implements View.OnTouchListener {

    final DIYFacebookActivity this$0;

    DIYFacebookScrollTouchBlocker(DIYFacebookActivity this$0) {
        this.this$0 = this$0;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch and blocks manual scrolling while mTouchable is true,
        // during the intro.
        return this$0.mTouchable;
    }

}
