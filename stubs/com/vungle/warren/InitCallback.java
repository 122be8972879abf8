package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Plain stand-in for the Vungle SDK (not served): only the members the project calls. */
public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
