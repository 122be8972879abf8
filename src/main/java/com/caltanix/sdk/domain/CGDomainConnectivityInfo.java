package com.caltanix.sdk.domain;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** A module's domains to check, and the state of its checks. */
public class CGDomainConnectivityInfo {
    public final List<String> domainList;
    public final String moduleName;
    public final CGDomainConnectivityCheckCallback checkCallback;
    public final AtomicBoolean isChecking = new AtomicBoolean(false);
    /** When the last check started (ms). */
    public long timestampInteger = 0L;
    /** Least time between two checks (ms). */
    public long intervalTime = 60000L;
    /** Connect timeout of each probe (ms). */
    public int maximumTime = 3000;

    /**
     * The list is kept as given, not copied, so later changes to it show here.
     */
    public CGDomainConnectivityInfo(List<String> domainList, String moduleName, CGDomainConnectivityCheckCallback checkCallback) {
        this.domainList = domainList;
        this.moduleName = moduleName;
        this.checkCallback = checkCallback;
    }
}
