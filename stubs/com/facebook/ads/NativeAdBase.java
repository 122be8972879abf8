package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

import standin.ads.StandInAds;

/**
 * Plain stand-in for Facebook Audience Network (not served; the ad service is not rebuilt): a load
 * answers on the main thread, loaded unless the placement has no fill (StandInAds); a click on a
 * registered view reports onAdClicked.
 */
public abstract class NativeAdBase implements Ad {
    protected final Context context;
    protected final String placementId;
    private boolean loaded;
    private boolean destroyed;
    private NativeAdListener listener;

    public interface NativeAdLoadConfigBuilder {
        NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener);

        NativeAdLoadConfigBuilder withBid(String bid);

        NativeLoadAdConfig build();
    }

    public interface NativeLoadAdConfig {
    }

    protected NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    private static final class Config implements NativeLoadAdConfig, NativeAdLoadConfigBuilder {
        NativeAdListener listener;

        @Override
        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener l) {
            listener = l;
            return this;
        }

        @Override
        public NativeAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        @Override
        public NativeLoadAdConfig build() {
            return this;
        }
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd() {
        load();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = ((Config) config).listener;
        load();
    }

    private void load() {
        StandInAds.post(() -> {
            if (destroyed) {
                return;
            }
            loaded = StandInAds.fills(placementId);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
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
        loaded = false;
    }

    /**
     * Returns the placement ID here, and the two getters below a blank and a fixed text, where the
     * real network returns the ad's own texts.
     */
    public String getAdHeadline() {
        return placementId;
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    /**
     * Empty here, so views keep reporting clicks; the real network removes the registration.
     */
    public void unregisterView() {
    }

    /** Each registered view reports a click to the listener, as the network does. */
    protected void registerClicks(List<View> views) {
        for (View view : views) {
            registerClick(view);
        }
    }

    /** The registered view reports a click to the listener, as the network does. */
    protected void registerClick(View view) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(this);
            }
        });
        // Logged at registration here, not when the ad is seen as on the real network.
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }
}
