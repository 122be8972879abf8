package com.applovin.sdk;

/**
 * Plain stand-in for AppLovin MAX (the ad service itself is not rebuilt here).
 */
public interface AppLovinCmpError {
    int getCode();

    String getMessage();
}
