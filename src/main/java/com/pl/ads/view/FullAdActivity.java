package com.pl.ads.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.internal.plugin.R;

/**
 * Full-screen host of one native ad (the Full* screens): the ad in the middle, a close button after
 * the ad's close time, the back key blocked, as DIYAdmobActivity does.
 */
abstract class FullAdActivity extends Activity {
    FrameLayout mContainer1;
    FrameLayout mCloseBtn;

    /** The ad's view, built inside the container; null when there is no ad. */
    abstract View createAdView(FrameLayout container);

    /** Seconds before the close button shows. */
    abstract int closeTime();

    /** Tells the ad it was closed and forgets it. */
    abstract void closeAd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_main_view);
        findViewById(R.id.diy_scroll).setVisibility(View.GONE);
        mContainer1 = findViewById(R.id.diy_container1);
        mCloseBtn = findViewById(R.id.close_btn);
        // Views are removed while the ad still exists. closeAd then clears the static source, so a
        // second tap only finishes again.
        mCloseBtn.setOnClickListener(v -> {
            mContainer1.removeAllViews();
            closeAd();
            finish();
        });
        // Any failure while building the ad leaves the container empty. The screen still opens and
        // the close button still appears.
        try {
            View adView = createAdView(mContainer1);
            if (adView != null) {
                // The inflater's FrameLayout params are kept if present. Otherwise the view fills
                // the width and wraps the height. Either way the ad is centred.
                FrameLayout.LayoutParams lp = adView.getLayoutParams() instanceof FrameLayout.LayoutParams
                        ? (FrameLayout.LayoutParams) adView.getLayoutParams()
                        : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                mContainer1.addView(adView, lp);
            }
        } catch (Exception ignored) {
        }
        // The button is hidden for the delay. For example, closeTime 3 shows it after 3000 ms, and
        // a negative value shows it at once.
        mCloseBtn.setVisibility(View.GONE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> mCloseBtn.setVisibility(View.VISIBLE),
                Math.max(0, closeTime()) * 1000L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the close button is the only way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
