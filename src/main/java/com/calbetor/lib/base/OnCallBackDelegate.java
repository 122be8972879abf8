package com.calbetor.lib.base;

/**
 * Answer of a server request made for a caller (the tag request of AnalyticsControl).
 */
public interface OnCallBackDelegate {
    void onSuccess(String result);

    void onFailed(int code, String error);
}
