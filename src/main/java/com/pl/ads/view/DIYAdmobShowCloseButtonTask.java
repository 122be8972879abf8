/*
 * Posted with a 2 second delay from DIYAdmobActivity.onCreate to reveal the close button it hid.
 */
package com.pl.ads.view;

import android.view.View;

class DIYAdmobShowCloseButtonTask implements Runnable {

    final DIYAdmobActivity activity;

    DIYAdmobShowCloseButtonTask(DIYAdmobActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.mCloseBtn.setVisibility(View.VISIBLE);
    }

}
