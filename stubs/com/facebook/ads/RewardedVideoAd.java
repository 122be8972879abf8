package com.facebook.ads;

import android.content.Context;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt).
 */
public class RewardedVideoAd extends FullScreenAd {
    public interface RewardedVideoLoadAdConfig {
    }

    public interface RewardedVideoAdLoadConfigBuilder {
        RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener);

        RewardedVideoAdLoadConfigBuilder withBid(String bid);

        RewardedVideoLoadAdConfig build();
    }

    private static final class Config implements RewardedVideoLoadAdConfig, RewardedVideoAdLoadConfigBuilder {
        RewardedVideoAdListener listener;

        @Override
        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener l) {
            listener = l;
            return this;
        }

        /**
         * The bid is ignored in this stub, while the real builder passes it on to load a bid ad.
         */
        @Override
        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        @Override
        public RewardedVideoLoadAdConfig build() {
            return this;
        }
    }

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load(((Config) config).listener);
    }

    /**
     * Nothing plays here: completion and close are reported at once, so every show earns the
     * reward. The real ad can be closed before it completes.
     */
    @Override
    void shown() {
        RewardedVideoAdListener l = (RewardedVideoAdListener) listener;
        l.onRewardedVideoCompleted();
        l.onRewardedVideoClosed();
    }
}
