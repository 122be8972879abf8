/*
 * Posted 100 ms after onCreate to start the strip's slide animation.
 */
package com.pl.ads.view;

class DIYFacebookStartScrollTask implements Runnable {

    final DIYFacebookActivity activity;

    DIYFacebookStartScrollTask(DIYFacebookActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.startScrollAni();
    }

}
