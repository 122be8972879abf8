/*
 * Chains the return leg of the strip's slide: when the leftward animation ends, a one-second
 * translation runs from that same offset back to 0.
 */
package com.pl.ads.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class DIYFacebookScrollBackListener implements Animation.AnimationListener {

    final DIYFacebookActivity activity;

    DIYFacebookScrollBackListener(DIYFacebookActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        activity.mContainer.clearAnimation();
        // The start offset equals startScrollAni's end offset, -900 px for a 1500 px strip in a
        // 600 px view, so the strip does not jump.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                -activity.mContainer.getMeasuredWidth() + activity.scrollView.getWidth(), 0,0, 0);
        translateAnimation.setDuration(1000);
        activity.mContainer.startAnimation(translateAnimation);
    }

    public void onAnimationRepeat(Animation animation) {

    }

}
