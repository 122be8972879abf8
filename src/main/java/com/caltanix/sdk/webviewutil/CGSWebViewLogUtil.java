/*
 * Logs a debug message through LogUtil.terminal under the caller's tag.
 */
package com.caltanix.sdk.webviewutil;

import com.caltanix.sdk.utils.LogUtil;

public class CGSWebViewLogUtil {
    public static void logD(String tag, String msg) {
        LogUtil.terminal(LogUtil.LogType.d, null, tag, msg);
    }
}
