package com.applovin.sdk;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public class AppLovinErrorCodes {
    public static final int NO_FILL = 204;
    public static final int INCENTIVIZED_NO_AD_PRELOADED = -300;
}
