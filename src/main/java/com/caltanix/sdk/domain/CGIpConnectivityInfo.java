package com.caltanix.sdk.domain;

/** A module's fallback address when none of its domains answers. */
public class CGIpConnectivityInfo {
    public String ip;
    /**
     * ip is null and port is 0 until they are filled in.
     */
    public int port;
}
