/*
 * Shows an AdMob app open ad full screen in its own activity. show stores the ad and listener in
 * static fields and then starts the activity, so both must be set before onCreate reads them.
 * onCreate binds the ad to the layout's AppOpenAdView, attaches a close callback, reports the show
 * to the listener and fills a bar with the app's label and icon. The listener hears of the close
 * at most once, from the callback or from onDestroy, and both paths clear the statics.
 */
package com.pl.ads.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adListener.AdmobOpenAdListener;
import com.facebook.internal.plugin.R;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdView;

public class AdmobOpenAdActivity extends Activity {

    /**
     * Shared with AdmobOpenAdCloseCallback and set to null once the close has been reported, which
     * makes any later report skip.
     */
    static AdmobOpenAdListener mListener;
    static AppOpenAd mAppOpenAd;

    public static void show(Activity activity,AppOpenAd appOpenAd,AdmobOpenAdListener listener){
        mAppOpenAd = appOpenAd;
        mListener = listener;
        activity.startActivity(new Intent(activity, AdmobOpenAdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dealSystemUI();

        // The screen is locked to portrait on every release except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.ad_openad_activity);


        AppOpenAdView adView = findViewById(R.id.appOpenAdView);
        adView.setAppOpenAd(mAppOpenAd);

        adView.setAppOpenAdPresentationCallback(new AdmobOpenAdCloseCallback(this));

        mListener.onOpenAdShow();
        TextView oad_info_msg = findViewById(R.id.game_info_name);
        RoundedImageView oad_info_image = findViewById(R.id.game_icon);
        if (oad_info_msg != null) {
            oad_info_msg.setText(getApplicationInfo().loadLabel(getPackageManager()).toString()+" \u00a9");
        }
        if (oad_info_image != null) {
            // Only a BitmapDrawable launcher icon is shown; an adaptive or vector icon gives null.
            Drawable icon = getApplicationInfo().loadIcon(getPackageManager());
            BitmapDrawable bitmapDrawable = icon instanceof BitmapDrawable ? (BitmapDrawable) icon : null;
            int game_info_bar_icon_size = getResources().getDimensionPixelSize(R.dimen.game_info_bar_icon_size);
            if(bitmapDrawable!=null&&bitmapDrawable.getBitmap()!=null) {
                oad_info_image.setImageBitmap(bitmapDrawable.getBitmap());
                // The radius is half the configured icon size, so 48 px gives 24 px and a square
                // icon of that size is drawn round.
                oad_info_image.setRadius(game_info_bar_icon_size/2);
            }
        }
    }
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
            // The flags are set again on each focus gain so the bars stay hidden after another
            // window has been on top.
            dealSystemUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreation (a rotation, say) keeps the ad and listener for the new screen.
        if (isChangingConfigurations()) {
            return;
        }
        mAppOpenAd = null;
        // Null here means the close callback has already reported the close, so the listener is
        // not told twice.
        if(mListener != null){
            mListener.onOpenAdClosed();
        }
        mListener = null;
    }
}
