package com.applovin.adview;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. */
public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
