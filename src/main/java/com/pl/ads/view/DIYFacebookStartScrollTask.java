package com.pl.ads.view;

/**
 * Starts the scroll hint once layout has measured the views.
 */
class DIYFacebookStartScrollTask implements Runnable {

    final DIYFacebookActivity this$0;

    DIYFacebookStartScrollTask(DIYFacebookActivity this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        this$0.startScrollAni();
    }

}
