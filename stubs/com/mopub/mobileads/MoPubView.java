package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

/**
 * Plain stand-in for the MoPub SDK (not served; the ad service is not rebuilt): a banner; a load
 * answers on the main thread, loaded unless the unit has no fill (StandInAds).
 */
public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (listener == null) return;
            if (StandInAds.fills(adUnitId)) listener.onBannerLoaded(this);
            else listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    public void destroy() {
        // Only the listener is dropped here; the real banner also frees its views.
        listener = null;
    }
}
