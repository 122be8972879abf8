/*
 * Unlike InMobi, this stub shows nothing on screen: show() fires displayed, a fixed reward of one
 * coin and dismissed at once, and the constructor ignores its context.
 */
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

import standin.ads.StandInAds;

/** Plain stand-in for the InMobi SDK (not served): only the members the project calls. */
public class InMobiInterstitial {
    /** Fetches (preload, which answers the bid) and then loads the fetched ad. */
    public class PreloadManager {
        public void preload() {
            StandInAds.post(() -> {
                if (StandInAds.fills(String.valueOf(placementId))) {
                    fetched = true;
                    listener.onAdFetchSuccessful(InMobiInterstitial.this, new AdMetaInfo(StandInAds.bidPrice));
                } else {
                    listener.onAdFetchFailed(InMobiInterstitial.this, new InMobiAdRequestStatus("NO_FILL"));
                }
            });
        }

        public void load() {
            StandInAds.post(() -> {
                if (fetched) {
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiInterstitial.this, new AdMetaInfo(StandInAds.bidPrice));
                } else {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus("No ad was fetched"));
                }
            });
        }
    }

    private final long placementId;
    private InterstitialAdEventListener listener;
    private final PreloadManager preloadManager = new PreloadManager();
    private boolean fetched;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public PreloadManager getPreloadManager() {
        return preloadManager;
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            StandInAds.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        fetched = false;
        StandInAds.post(() -> {
            listener.onAdDisplayed(this, new AdMetaInfo(StandInAds.bidPrice));
            Map<Object, Object> reward = new HashMap<>();
            reward.put("coins", 1);
            listener.onRewardsUnlocked(this, reward);
            listener.onAdDismissed(this);
        });
    }
}
