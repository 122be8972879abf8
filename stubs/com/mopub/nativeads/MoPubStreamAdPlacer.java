package com.mopub.nativeads;

import android.app.Activity;
import android.view.View;

/**
 * Plain stand-in for the MoPub SDK (not served; the ad service is not rebuilt): binds a native ad to
 * its view (texts rendered, impression and clicks tracked).
 */
public class MoPubStreamAdPlacer {
    public MoPubStreamAdPlacer(Activity activity) {
    }

    public void bindAdView(NativeAd nativeAd, View adView) {
        nativeAd.renderAdView(adView);
        nativeAd.prepare(adView);
    }
}
