package com.caltanix.sdk.internal;

/** The module a request is made for, as service monitoring files it. */
public class NetworkExtendedParameters {
    /**
     * Both fields are null until set.
     */
    public String moduleName;
    public String subModuleName;
}
