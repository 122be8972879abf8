package com.applovin.mediation;

/**
 * Plain stand-in for AppLovin MAX (the ad service itself is not rebuilt here).
 */
public interface MaxError {
    int getCode();

    String getMessage();

    String getAdLoadFailureInfo();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();
}
