package com.caltanix.sdk.domain;

import com.caltanix.sdk.CGError;

public interface CGDomainConnectivityCheckCallback {
    /** error is null on success; then domain (or ip) is the address that answered. */
    void domainConnectivityCheckCallback(CGError error, String domain, String ip);
}
