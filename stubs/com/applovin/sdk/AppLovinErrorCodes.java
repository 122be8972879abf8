package com.applovin.sdk;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public class AppLovinErrorCodes {
    public static final int NO_FILL = 204;
}
