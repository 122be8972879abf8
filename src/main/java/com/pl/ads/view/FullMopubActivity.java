/*
 * Lets the MoPub NativeAd build and fill its own view inside the container, which FullAdActivity
 * then shows. The FullMopub comes from setDataSource, and closeAd notifies and clears it.
 */
package com.pl.ads.view;

import android.view.View;
import android.widget.FrameLayout;

import com.mopub.nativeads.NativeAd;
import com.pl.ads.FullMopub;

/**
 * Full-screen host of a FullMopub native ad, rendered by the ad's own renderer.
 */
public class FullMopubActivity extends FullAdActivity {
    static FullMopub mFullMopub;

    public static void setDataSource(FullMopub fullMopub) {
        mFullMopub = fullMopub;
    }

    @Override
    View createAdView(FrameLayout container) {
        NativeAd ad = mFullMopub == null ? null : mFullMopub.getNativeAd();
        if (ad == null) {
            return null;
        }
        // Rendered before prepare, so prepare receives the filled view.
        View view = ad.createAdView(this, container);
        ad.renderAdView(view);
        ad.prepare(view);
        return view;
    }

    @Override
    int closeTime() {
        return mFullMopub == null ? 0 : mFullMopub.mCloseTime;
    }

    @Override
    void closeAd() {
        if (mFullMopub != null) {
            mFullMopub.adsClosed();
        }
        mFullMopub = null;
    }
}
