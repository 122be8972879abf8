package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Plain stand-in for Facebook Audience Network (not served; the ad service is not rebuilt).
 */
public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * The media view and icon are ignored here; the real network fills them.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIcon) {
        registerClick(view);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIcon) {
        registerClick(view);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIcon, List<View> clickableViews) {
        registerClicks(clickableViews);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        registerClicks(clickableViews);
    }
}
