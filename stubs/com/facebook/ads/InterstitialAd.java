package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt).
 */
public class InterstitialAd extends FullScreenAd {
    public interface InterstitialLoadAdConfig {
    }

    public interface InterstitialAdLoadConfigBuilder {
        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialAdLoadConfigBuilder withBid(String bid);

        InterstitialAdLoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> flags);

        InterstitialLoadAdConfig build();
    }

    private static final class Config implements InterstitialLoadAdConfig, InterstitialAdLoadConfigBuilder {
        InterstitialAdListener listener;

        @Override
        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener l) {
            listener = l;
            return this;
        }

        @Override
        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        /**
         * Cache flags are ignored here; the real network prefetches the assets they name.
         */
        @Override
        public InterstitialAdLoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> flags) {
            return this;
        }

        @Override
        public InterstitialLoadAdConfig build() {
            return this;
        }
    }

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        load(((Config) config).listener);
    }

    @Override
    void shown() {
        InterstitialAdListener l = (InterstitialAdListener) listener;
        // Dismissed at once here; the real ad is dismissed when the user closes it.
        l.onInterstitialDisplayed(this);
        l.onInterstitialDismissed(this);
    }
}
