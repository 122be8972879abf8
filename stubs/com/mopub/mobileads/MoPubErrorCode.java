package com.mopub.mobileads;

/**
 * Plain stand-in for the MoPub SDK (not served; the ad service is not rebuilt).
 */
public enum MoPubErrorCode {
    NO_FILL, NETWORK_TIMEOUT, VIDEO_NOT_AVAILABLE, VIDEO_PLAYBACK_ERROR, INTERNAL_ERROR
}
