package com.pl.ads.view;

import android.view.View;

/**
 * Reveals the close button once the delay has passed.
 */
class DIYAdmobShowCloseButtonTask implements Runnable {

    final DIYAdmobActivity this$0;

    DIYAdmobShowCloseButtonTask(DIYAdmobActivity this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        this$0.mCloseBtn.setVisibility(View.VISIBLE);
    }

}
