package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import standin.ads.StandInAds;

/** Plain stand-in for the Vungle SDK (not served): only the members the project calls. */
public final class Banners {
    public static void loadBanner(final String placementId, AdConfig.AdSize size, final LoadAdCallback callback) {
        Vungle.loadAd(placementId, callback);
    }

    /** The banner of a loaded placement, or null when none is loaded. */
    public static VungleBanner getBanner(final String placementId, AdConfig.AdSize size, final PlayAdCallback callback) {
        if (!Vungle.loaded.remove(placementId)) return null;
        StandInAds.post(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
        return new VungleBanner(placementId);
    }
}
