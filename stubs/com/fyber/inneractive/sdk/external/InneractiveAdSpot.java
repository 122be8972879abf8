package com.fyber.inneractive.sdk.external;

import standin.ads.StandInAds;

/** Plain stand-in for the Fyber Marketplace SDK (not served): only the members the project calls. */
public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private boolean ready;

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        controller.spot = this;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void setMediationName(String name) {
    }

    public void setMediationVersion(String version) {
    }

    /**
     * Fill comes from StandInAds.fills for the spot id and is answered on the main thread, not
     * from a request to Fyber's servers.
     */
    public void requestAd(final InneractiveAdRequest request) {
        StandInAds.post(() -> {
            if (requestListener == null) return;
            if (!InneractiveAdManager.wasInitialized()) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.SDK_NOT_INITIALIZED);
            } else if (StandInAds.fills(request.getSpotId())) {
                ready = true;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            } else {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    void consumed() {
        ready = false;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public void destroy() {
        ready = false;
        requestListener = null;
    }
}
