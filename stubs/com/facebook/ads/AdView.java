package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import standin.ads.StandInAds;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt): a banner; a load answers
 * on the main thread, filled unless the placement has no fill (StandInAds).
 */
public class AdView extends RelativeLayout implements Ad {
    public interface AdViewLoadConfig {
    }

    public interface AdViewLoadConfigBuilder {
        AdViewLoadConfigBuilder withAdListener(AdListener listener);

        AdViewLoadConfigBuilder withBid(String bid);

        AdViewLoadConfig build();
    }

    private static final class Config implements AdViewLoadConfig, AdViewLoadConfigBuilder {
        AdListener listener;

        @Override
        public AdViewLoadConfigBuilder withAdListener(AdListener l) {
            listener = l;
            return this;
        }

        @Override
        public AdViewLoadConfigBuilder withBid(String bid) {
            return this;
        }

        @Override
        public AdViewLoadConfig build() {
            return this;
        }
    }

    private final String placementId;
    private boolean destroyed;

    /**
     * The size argument is ignored in this stub, unlike the real banner, which is sized from it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(AdViewLoadConfig config) {
        final AdListener listener = ((Config) config).listener;
        StandInAds.post(() -> {
            if (destroyed || listener == null) return;
            if (StandInAds.fills(placementId)) {
                listener.onAdLoaded(this);
                // Logged right after loading here; the real network logs an impression when the ad
                // is seen.
                listener.onLoggingImpression(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
