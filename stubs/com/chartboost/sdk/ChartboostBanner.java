package com.chartboost.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.chartboost.sdk.Banner.BannerSize;
import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostShowEvent;

import standin.ads.StandInAds;

/** Plain stand-in for the Chartboost SDK (not served): only the members the project calls. */
public class ChartboostBanner extends FrameLayout {
    private final String location;
    private final ChartboostBannerListener listener;
    private boolean cached;

    /**
     * The size argument is ignored in this stub, while the real banner is laid out from it.
     */
    public ChartboostBanner(Context context, String location, BannerSize size, ChartboostBannerListener listener) {
        super(context);
        this.location = location;
        this.listener = listener;
    }

    public boolean isCached() {
        return cached;
    }

    public void cache() {
        StandInAds.post(() -> {
            if (StandInAds.fills(location)) {
                cached = true;
                listener.onAdCached(new ChartboostCacheEvent(location), null);
            } else {
                listener.onAdCached(new ChartboostCacheEvent(location),
                        new ChartboostCacheError(ChartboostCacheError.Code.NO_AD_FOUND));
            }
        });
    }

    public void show() {
        if (!cached) return;
        StandInAds.post(() -> listener.onAdShown(new ChartboostShowEvent(location), null));
    }

    public void setAutomaticallyRefreshesContent(boolean refresh) {
    }
}
