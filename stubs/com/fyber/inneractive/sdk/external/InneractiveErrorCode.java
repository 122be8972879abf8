package com.fyber.inneractive.sdk.external;

/** Plain stand-in for the Fyber Marketplace SDK (not served): only the members the project calls. */
public enum InneractiveErrorCode {
    NO_FILL, SERVER_INTERNAL_ERROR, SDK_NOT_INITIALIZED, SPOT_DISABLED
}
