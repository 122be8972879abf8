package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.RelativeLayout;

import standin.ads.StandInAds;

/** Plain stand-in for the Unity Ads SDK (not served; not the engine): only the members the project calls. */
public class BannerView extends RelativeLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;

    /**
     * The size argument is ignored in this stub, unlike the Unity Ads banner, which takes its
     * dimensions from it.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandInAds.post(() -> {
            if (listener == null) return;
            if (StandInAds.fills(placementId)) listener.onBannerLoaded(this);
            else listener.onBannerFailedToLoad(this, new BannerErrorInfo("no fill"));
        });
    }

    public void destroy() {
        listener = null;
    }
}
