/*
 * Network listener for the tag request. Either outcome clears AnalyticsControl.mRequesting so
 * another request can start, then forwards the response, or the status code and error, to an
 * optional delegate.
 */
package com.google.ana;

import com.calbetor.lib.base.NetWorkListener;
import com.calbetor.lib.base.OnCallBackDelegate;
import com.plugin.analytics.AnalyticsControl;

/**
 * Answer of the tag request: frees the next request and hands the result to the caller.
 */
public class TagMessageCallback implements NetWorkListener {
    private final OnCallBackDelegate delegate;

    public TagMessageCallback(OnCallBackDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onRequestSuccess(String response) {
        // Cleared before the delegate runs, so a delegate that starts a new request is not blocked
        // by this one.
        AnalyticsControl.mRequesting = false;
        if (delegate != null) {
            delegate.onSuccess(response);
        }
    }

    @Override
    public void onRequestFailed(int statusCode, String error) {
        AnalyticsControl.mRequesting = false;
        if (delegate != null) {
            delegate.onFailed(statusCode, error);
        }
    }
}
