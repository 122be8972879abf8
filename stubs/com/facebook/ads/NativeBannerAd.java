package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt).
 */
public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        registerClicks(clickableViews);
    }
}
