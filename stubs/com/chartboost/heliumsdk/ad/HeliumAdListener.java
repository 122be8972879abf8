package com.chartboost.heliumsdk.ad;

import java.util.HashMap;

/** Plain stand-in for the Chartboost Helium SDK (not served): only the members the project calls. */
public interface HeliumAdListener {
    void didReceiveWinningBid(String placementName, HashMap<String, String> bidInfo);

    void didCache(String placementName, HeliumAdError error);

    void didShow(String placementName, HeliumAdError error);

    void didClose(String placementName, HeliumAdError error);
}
