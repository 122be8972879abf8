/*
 * Ends the intro after 2 seconds: the strip becomes scrollable and the close button is shown.
 */
package com.pl.ads.view;

import android.view.View;

class DIYFacebookIntroEndTask implements Runnable {

    final DIYFacebookActivity activity;

    DIYFacebookIntroEndTask(DIYFacebookActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.mTouchable = false;
        activity.mCloseBtn.setVisibility(View.VISIBLE);
    }

}
