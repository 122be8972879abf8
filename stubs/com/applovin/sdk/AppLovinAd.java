package com.applovin.sdk;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public interface AppLovinAd {
}
