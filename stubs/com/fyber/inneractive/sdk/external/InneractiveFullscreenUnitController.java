package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import standin.ads.StandInAds;

/** Plain stand-in for the Fyber Marketplace SDK (not served): only the members the project calls. */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentControllers.add(controller);
    }

    /**
     * Unlike Fyber's SDK, nothing is displayed and the activity is unused. One posted step reports
     * the impression, full video progress (30000 of 30000 ms), completion, reward and dismissal.
     */
    public void show(Activity activity) {
        final InneractiveAdSpot adSpot = spot;
        if (adSpot == null || !adSpot.isReady()) {
            StandInAds.post(() -> {
                if (eventsListener != null) {
                    eventsListener.onAdEnteredErrorState(adSpot, new AdDisplayError("The spot has no ad"));
                }
            });
            return;
        }
        adSpot.consumed();
        StandInAds.post(() -> {
            if (eventsListener != null) eventsListener.onAdImpression(adSpot);
            for (Object c : contentControllers) {
                VideoContentListener video = ((InneractiveFullscreenVideoContentController) c).listener;
                if (video != null) {
                    video.onProgress(30000, 30000);
                    video.onCompleted();
                }
            }
            if (rewardedListener != null) rewardedListener.onAdRewarded(adSpot);
            if (eventsListener != null) eventsListener.onAdDismissed(adSpot);
        });
    }
}
