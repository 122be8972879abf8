package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Plain stand-in for Facebook Audience Network (not served; the ad service is not rebuilt).
 */
public class AdOptionsView extends LinearLayout {
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout, Orientation orientation, int iconSizeDp) {
        super(context);
    }
}
