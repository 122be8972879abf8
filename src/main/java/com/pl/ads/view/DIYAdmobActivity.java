/*
 * Shows a full-screen AdMob native express ad taken from a DIYAdmob that the caller stores with
 * setDataSource before launching. onCreate hides the horizontal scroll area, moves the ad view
 * into a single container and hides the close button, which a task posted to the main looper
 * reveals two seconds later. Back presses are swallowed, so the close button's listener, which
 * notifies the DIYAdmob and finishes, is the way to dismiss the screen.
 */
package com.pl.ads.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.internal.plugin.R;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pl.ads.DIYAdmob;

public class DIYAdmobActivity extends Activity{

    static DIYAdmob mDIYAdmob;
    /**
     * Must be set before the activity starts, or displayNativeAd leaves the container empty.
     */
    public static void setDataSource(DIYAdmob diyAdmob){
        mDIYAdmob = diyAdmob;
    }

    FrameLayout mContainer1;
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
        scrollView.setVisibility(View.GONE);
        mContainer1 = findViewById(R.id.diy_container1);

        mCloseBtn = findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(new DIYAdmobCloseClickListener(this));

        displayNativeAd();

        mCloseBtn.setVisibility(View.GONE);


        // 2f is in seconds; asynRunOnUiThreadDelayed turns it into 2000 ms.
        asynRunOnUiThreadDelayed(new DIYAdmobShowCloseButtonTask(this),2f);
    }





    private void displayNativeAd(){
        // With no data source the container stays empty.
        if(mDIYAdmob == null){
            return;
        }
        try {
            NativeExpressAdView adView = mDIYAdmob.getAdView();
            // A view can have only one parent, so the ad view is detached from any earlier
            // container before it is added here; any exception leaves the container empty without
            // ending the activity.
            ViewGroup vg = (ViewGroup) adView.getParent();
            if(vg != null){
                vg.removeView(adView);
            }
            mContainer1.addView(adView);

        }catch (Exception e){

        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the ad on screen until the close button is used.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }





    private HorizontalScrollView scrollView;
    private LinearLayout mContainer;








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
        // Seconds to milliseconds, truncated: 0.1f gives 100 ms, 2f gives 2000 ms.
        handler.postDelayed(task,(int)(delay*1000));
    }
}
