package com.pl.ads.view;

import android.view.View;

/**
 * Runs 2 seconds after the intro starts.
 */
class DIYFacebookIntroEndTask implements Runnable {

    final DIYFacebookActivity this$0;

    DIYFacebookIntroEndTask(DIYFacebookActivity this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        // Clearing mTouchable lets the user scroll the strip.
        this$0.mTouchable = false;
        this$0.mCloseBtn.setVisibility(View.VISIBLE);
    }

}
