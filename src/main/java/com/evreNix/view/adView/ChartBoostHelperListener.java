/*
 * Receives every SDK callback as the single delegate set in ChartBoostHelper.init. It relays
 * interstitial and rewarded-video events to the delegate registered for the same location in
 * ChartBoostHelper.mListenerMap, passing the location, error or reward unchanged. Events for a
 * location with no registered delegate are dropped. Only the callbacks overridden here are
 * relayed; any other delegate method, such as shouldDisplayRewardedVideo, is answered by this
 * class's inherited ChartboostDelegate behaviour, not by the registered delegates.
 */
package com.evreNix.view.adView;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Stateless; all routing state lives in ChartBoostHelper's static map, which is shared by every
 * interstitial and rewarded placement.
 */
final class ChartBoostHelperListener extends ChartboostDelegate {
    @Override
    public void didCacheInterstitial(String location) {
        // mListenerMap is checked for null, since a callback may arrive after
        // ChartBoostHelper.onDestroy has cleared it.
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            ChartBoostHelper.mListenerMap.get(location).didCacheInterstitial(location);
        }
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        // A failed load reaches only the placement's own delegate, so other placements keep their
        // loading state.
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            ChartBoostHelper.mListenerMap.get(location).didFailToLoadInterstitial(location, error);
        }
    }

    @Override
    public void didCloseInterstitial(String location) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            ChartBoostHelper.mListenerMap.get(location).didCloseInterstitial(location);
        }
    }

    @Override
    public void didDisplayInterstitial(String location) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            ChartBoostHelper.mListenerMap.get(location).didDisplayInterstitial(location);
        }
    }

    @Override
    public void didClickInterstitial(String location) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            ChartBoostHelper.mListenerMap.get(location).didClickInterstitial(location);
        }
    }

    @Override
    public void didCacheRewardedVideo(String location) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            // Rewarded events go through the same map as interstitials, keyed only by location. If
            // the registered delegate does not override a method, the ChartboostDelegate base
            // version runs.
            ChartBoostHelper.mListenerMap.get(location).didCacheRewardedVideo(location);
        }
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            ChartBoostHelper.mListenerMap.get(location).didFailToLoadRewardedVideo(location, error);
        }
    }

    @Override
    public void didClickRewardedVideo(String location) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            ChartBoostHelper.mListenerMap.get(location).didClickRewardedVideo(location);
        }
    }

    @Override
    public void didCloseRewardedVideo(String location) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            ChartBoostHelper.mListenerMap.get(location).didCloseRewardedVideo(location);
        }
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            // The reward count is passed on as given. The rewarded-video listener receiving it
            // does not use the number.
            ChartBoostHelper.mListenerMap.get(location).didCompleteRewardedVideo(location, reward);
        }
    }

    @Override
    public void didDismissRewardedVideo(String location) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            // Dismiss is relayed separately from close. ChartBoostRewardVideoListener overrides
            // only close, so a dismiss reaches the base implementation there.
            ChartBoostHelper.mListenerMap.get(location).didDismissRewardedVideo(location);
        }
    }

    @Override
    public void didDisplayRewardedVideo(String location) {
        if (ChartBoostHelper.mListenerMap != null && ChartBoostHelper.mListenerMap.get(location) != null) {
            ChartBoostHelper.mListenerMap.get(location).didDisplayRewardedVideo(location);
        }
    }
}
