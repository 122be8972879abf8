package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain stand-in for the MoPub SDK (retired, not served; the ad service is not rebuilt): a loaded
 * native ad; a prepared view reports its impression and clicks to the event listener.
 */
public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final String adUnitId;
    private final MoPubStaticNativeAdRenderer renderer;
    private MoPubNativeEventListener listener;

    NativeAd(String adUnitId, MoPubStaticNativeAdRenderer renderer) {
        this.adUnitId = adUnitId;
        this.renderer = renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        // Title, text and button are fixed here; the SDK uses the ad's own assets.
        renderer.renderAdView(view, adUnitId, "", "Open");
    }

    public void prepare(final View view) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
        });
        if (listener != null) {
            listener.onImpression(view);
        }
    }

    public void destroy() {
        listener = null;
    }
}
