package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

import standin.ads.StandInAds;

/** Plain stand-in for the Fyber Marketplace SDK (not served): only the members the project calls. */
public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        eventsListener = listener;
    }

    public void addContentController(InneractiveAdViewVideoContentController controller) {
        contentControllers.add(controller);
    }

    /** Puts the loaded banner into the parent. */
    public void bindView(ViewGroup parent) {
        final InneractiveAdSpot adSpot = spot;
        // Only an empty View is added here; Fyber's SDK shows the ad there.
        parent.addView(new View(parent.getContext()));
        StandInAds.post(() -> {
            if (eventsListener != null) eventsListener.onAdImpression(adSpot);
        });
    }
}
