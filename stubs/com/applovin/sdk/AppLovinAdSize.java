package com.applovin.sdk;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
