/*
 * Holds at most one CGRumImpl at a time. initialize and release are synchronized, and initialize
 * always releases the current one first, so a second call replaces it and a null config switches
 * RUM off. trace is unlocked and reads the volatile field once, so callers on any thread never
 * block on initialization.
 */
package com.caltanix.sdk.rumproxy;

import android.content.Context;

import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGServiceMonitoringLog;

import org.json.JSONObject;

/**
 * Entry to RUM for the rest of the SDK. Until CGSdk starts it with the config's "rum" section
 * (or when there is none), records are dropped.
 */
public class CGRumProxy {
    private static final CGRumProxy INSTANCE = new CGRumProxy();
    private volatile CGRumImpl impl;

    public static CGRumProxy getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, JSONObject rumConfig) {
        release();
        if (rumConfig != null) {
            impl = new CGRumImpl(context, rumConfig);
        }
    }

    public synchronized void release() {
        if (impl != null) {
            impl.release();
            impl = null;
        }
    }

    public void trace(CGRumImpl.RumType type, String eventJson) {
        // Reading the field once avoids a null between the check and the call if release runs on
        // another thread meanwhile.
        CGRumImpl current = impl;
        if (current != null) {
            current.trace(type, eventJson);
        }
    }

    public void traceRum(CGLog log) {
        trace(CGRumImpl.RumType.RUM_NORMAL, log.getParamsJson());
    }

    public void traceRum(String tag, String level, String msg) {
        try {
            // For tag "net", level "E" and msg "x" this sends
            // {"tag":"net","level":"E","logs":"x"}; a null value drops its key.
            trace(CGRumImpl.RumType.RUM_NORMAL, new JSONObject().put("tag", tag).put("level", level).put("logs", msg).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void traceServiceMonitoring(CGServiceMonitoringLog log) {
        trace(CGRumImpl.RumType.RUM_NORMAL, log.getParamsJson());
    }
}
