package com.pl.ads.view;

import android.view.View;

/**
 * Reveals the close button once the delay has passed.
 */
class DIYAdmobActivity$2 implements Runnable {

    final DIYAdmobActivity this$0;

    DIYAdmobActivity$2(DIYAdmobActivity this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        this$0.mCloseBtn.setVisibility(View.VISIBLE);
    }

}
