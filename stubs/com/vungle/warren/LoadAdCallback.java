package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Plain stand-in for the Vungle SDK (not served): only the members the project calls. */
public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
