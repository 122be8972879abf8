package com.tapjoy;

/** Plain stand-in for the Tapjoy SDK (not served): only the members the project calls. */
public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
