/*
 * Shows Facebook Audience Network native ads from a DIYFacebook, stored statically by
 * setDataSource before launch, in a full-screen activity. A single ad is centred in one container;
 * several are laid side by side in a horizontal scroll strip, which on first show slides left to
 * its end and back while touches on it are blocked. Two delayed main-looper tasks drive that
 * intro: one starts the slide after 100 ms, the other after 2 seconds unblocks touches and shows
 * the close button. The back key is swallowed, and the close button's listener finishes and
 * notifies the DIYFacebook.
 */
package com.pl.ads.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.internal.plugin.R;
import com.pl.ads.DIYFacebook;

import java.util.ArrayList;

public class DIYFacebookActivity extends Activity{
    static DIYFacebook mDiyFacebook;
    public static void setDataSource(DIYFacebook diyFacebook){
        mDiyFacebook = diyFacebook;
    }


    HorizontalScrollView scrollView;
    /**
     * Horizontal strip inside scrollView that holds one view per ad when there are two or more.
     */
    LinearLayout mContainer;
    private FrameLayout mContainer1;
    FrameLayout mCloseBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealSystemUI();

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.diy_main_view);
        scrollView = findViewById(R.id.diy_scroll);
        mContainer = findViewById(R.id.diy_container);
        mContainer1 = findViewById(R.id.diy_container1);

        mCloseBtn = findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(new DIYFacebookCloseClickListener(this));

        displayNativeAd();




        // While mTouchable is true the blocker consumes every touch, so the user cannot scroll the
        // strip during the intro.
        scrollView.setOnTouchListener(new DIYFacebookScrollTouchBlocker(this));

        if(mShowAnimation){
            mShowAnimation = false;
            mCloseBtn.setVisibility(View.GONE);
            // Intro timing: the slide starts at 100 ms, and at 2 s the strip becomes scrollable
            // and the close button appears.
            asynRunOnUiThreadDelayed(new DIYFacebookIntroEndTask(this),2f);
            asynRunOnUiThreadDelayed(new DIYFacebookStartScrollTask(this),0.1f);
        }else {
            mTouchable = false;
        }



    }
    /**
     * Slides the strip left by its overflow, from 0 to the scroll view width minus the strip
     * width, over one second; a 1500 px strip in a 600 px view moves to -900 px, then
     * DIYFacebookScrollBackListener brings it back. It relies on measured widths, which are 0
     * until the first layout pass, so it is called from a task posted 100 ms after onCreate.
     */
    final void startScrollAni(){
        // A single ad or none has nothing to slide.
        if(list == null || list.size() <= 1){
            return;
        }
        mContainer.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0,-mContainer.getMeasuredWidth()+scrollView.getWidth(),0,0);
        translateAnimation.setDuration(1000);
        translateAnimation.setAnimationListener(new DIYFacebookScrollBackListener(this));
        mContainer.startAnimation(translateAnimation);
    }

    private void displayNativeAd(){
        if(mDiyFacebook == null){
            return;
        }
        // The ad list is read from the data source once and kept in list.
        if(list == null){
            list = mDiyFacebook.getNativeAds();

        }
        int count = list.size();
        if(count == 0){
            return;
        }else if(count == 1){
            NativeAd nativeAd = list.get(0);
            View adView = getNativeAdView(nativeAd);
            mContainer1.addView(adView);
            // A lone ad gets wrap-content size, centred in the frame instead of placed in the
            // strip.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            adView.setLayoutParams(lp);
        }else {
            for (int i = 0; i < count; i++) {
                NativeAd nativeAd = list.get(i);
                View adView = getNativeAdView(nativeAd);
                mContainer.addView(adView);
            }
            // Resets the scroll position to the first ad.
            scrollView.fullScroll(View.FOCUS_LEFT);
        }


    }
    private ArrayList<NativeAd> list;
    /**
     * True until the intro ends; DIYFacebookScrollTouchBlocker returns it, so true means touches
     * on the strip are consumed.
     */
    boolean mTouchable = true;


    private View getNativeAdView(NativeAd nativeAd) {
        LayoutInflater mInflater = getLayoutInflater();
        // Inflated with mContainer as parent only to resolve layout params; the caller attaches
        // the view.
        View convertView = mInflater.inflate(R.layout.diy_ad, mContainer,false);
        ImageView nativeAdIcon;
        TextView nativeAdTitle;
        TextView nativeAdBody;
        MediaView nativeAdMedia;
        TextView nativeAdCallToAction;


        nativeAdIcon = convertView.findViewById(R.id.diy_native_ad_icon);
        nativeAdTitle = convertView.findViewById(R.id.diy_native_ad_title);
        nativeAdBody = convertView.findViewById(R.id.diy_native_ad_body);
        nativeAdMedia =  convertView.findViewById(R.id.diy_native_ad_media);
        nativeAdCallToAction = convertView.findViewById(R.id.diy_native_btn_title);

        nativeAdTitle.setText(nativeAd.getAdHeadline());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // The ad options view is inserted as the media view's first child and then raised above
        // its other children.
        AdOptionsView adOptions = new AdOptionsView(this, nativeAd, null);
        nativeAdMedia.addView(adOptions, 0);

        adOptions.bringToFront();

        // A white 10 sp label reading AD is pinned to the bottom-left corner of the media view and
        // raised above it.
        TextView adNoticeTextView = new TextView(this);
        adNoticeTextView.setText("AD");
        adNoticeTextView.setTextSize(10f);
        adNoticeTextView.setTextColor(Color.rgb(255,255,255));
        nativeAdMedia.addView(adNoticeTextView);



        RelativeLayout.LayoutParams adBadgeTextViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adBadgeTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adBadgeTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        adBadgeTextViewLayoutParams.leftMargin = 0;
        adNoticeTextView.setLayoutParams(adBadgeTextViewLayoutParams);
        adNoticeTextView.bringToFront();


        // The SDK takes the whole inflated view, the media view and the icon view for the ad's
        // interaction handling.
        nativeAd.registerViewForInteraction(convertView,nativeAdMedia,nativeAdIcon);

        return convertView;

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Starts true on each new instance and is cleared in onCreate, so the intro runs once per
     * instance.
     */
    private boolean mShowAnimation = true;



    private void dealSystemUI() {
        // Immersive sticky full screen
        View v = this.getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            dealSystemUI();
        }
    }
    public void asynRunOnUiThreadDelayed(Runnable task, float delay){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(task,(int)(delay*1000));
    }
}
