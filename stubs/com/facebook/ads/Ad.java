package com.facebook.ads;

/**
 * Plain stand-in for Facebook Audience Network (not served; the ad service is not rebuilt).
 */
public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
