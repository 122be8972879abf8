package com.google.android.gms.common;

/** Part of the Google Play services availability stand-in: the availability codes. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_UNSUPPORTED = 16;
    public static final int SERVICE_UPDATING = 18;
}
