package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt):
 * the older native ad formats' base; its images are plain solid placeholders.
 */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /** A plain grey square standing for the ad's image. */
    static Image placeholder() {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(0xFF9E9E9E);
            }
        };
    }

    private final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public CharSequence getHeadline() {
        // Gives the unit id here; Google's ad gives the advertiser's headline.
        return adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public java.util.List<Image> getImages() {
        return java.util.Collections.singletonList(placeholder());
    }

    public void destroy() {
    }
}
