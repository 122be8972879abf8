package com.pl.ads.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Chains a return slide after the forward one, so the strip comes back to its start.
 */
class DIYFacebookScrollBackListener implements Animation.AnimationListener {

    final DIYFacebookActivity this$0;

    DIYFacebookScrollBackListener(DIYFacebookActivity this$0) {
        this.this$0 = this$0;
    }

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        this$0.mContainer.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                -this$0.mContainer.getMeasuredWidth() + this$0.scrollView.getWidth(), 0,0, 0);
        translateAnimation.setDuration(1000);
        this$0.mContainer.startAnimation(translateAnimation);
    }

    public void onAnimationRepeat(Animation animation) {

    }

}
