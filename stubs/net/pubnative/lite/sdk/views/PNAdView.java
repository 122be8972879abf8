package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain stand-in for PubNative HyBid (not served; the ad service is not rebuilt).
 */
public abstract class PNAdView extends FrameLayout {
    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdImpression();

        void onAdClick();
    }

    protected PNAdView(Context context) {
        super(context);
    }
}
