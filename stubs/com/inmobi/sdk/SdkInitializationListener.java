package com.inmobi.sdk;

/** Plain stand-in for the InMobi SDK (not served): only the members the project calls. */
public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
