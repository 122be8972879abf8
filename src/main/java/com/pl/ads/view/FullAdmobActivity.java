/*
 * Shows the UnifiedNativeAd of the FullAdmob set by setDataSource, which has to be called before
 * the activity starts. Without it no ad view is built, and the close time is 0, so the close
 * button appears at once.
 */
package com.pl.ads.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.internal.plugin.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pl.ads.FullAdmob;

/**
 * Full-screen host of a FullAdmob native ad.
 */
public class FullAdmobActivity extends FullAdActivity {
    /**
     * Static so the system-created activity can reach it; closeAd sets it back to null.
     */
    static FullAdmob mFullAdmob;

    public static void setDataSource(FullAdmob fullAdmob) {
        mFullAdmob = fullAdmob;
    }

    @Override
    View createAdView(FrameLayout container) {
        final UnifiedNativeAd ad = mFullAdmob == null ? null : mFullAdmob.getNativeAd();
        if (ad == null) {
            return null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.mopub_native_interstitial, container, false);
        ((TextView) view.findViewById(R.id.native_ad_title)).setText(ad.getHeadline());
        ((TextView) view.findViewById(R.id.native_ad_body)).setText(ad.getBody());
        TextView cta = view.findViewById(R.id.native_btn_title);
        cta.setText(ad.getCallToAction());
        // The click is passed to the ad with a null bundle.
        cta.setOnClickListener(v -> ad.performClick(null));
        return view;
    }

    @Override
    int closeTime() {
        return mFullAdmob == null ? 0 : mFullAdmob.mCloseTime;
    }

    @Override
    void closeAd() {
        if (mFullAdmob != null) {
            mFullAdmob.adsClosed();
        }
        mFullAdmob = null;
    }
}
