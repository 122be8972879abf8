package com.mopub.nativeads;

/**
 * Plain stand-in for the MoPub SDK (retired, not served; the ad service is not rebuilt).
 */
public enum NativeErrorCode {
    NETWORK_NO_FILL, NETWORK_INVALID_STATE, UNSPECIFIED
}
