package com.caltanix.sdk.utils.LogUtils;

import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

/** Log builders preset with one module and tag. */
public class CGLogUtil {
    private final String module;
    private final String tag;

    public CGLogUtil(String module, String tag) {
        this.module = module;
        this.tag = tag;
    }

    /** A builder for a log that is also uploaded (RUM). */
    public CGNormalReportLog.Builder setBuilder() {
        // The rum channel makes LogUtil.terminal hand the built log to RUM as well as print it.
        return new CGNormalReportLog.Builder(tag, module).logType(CGLog.LogType.rum);
    }

    /** A builder for a log that is only printed. */
    public CGNormalReportLog.Builder setTerminalBuilder() {
        return new CGNormalReportLog.Builder(tag, module);
    }

    /**
     * Uploads only when the log was built with the rum channel.
     */
    public void logToTerminal(CGLog log) {
        LogUtil.terminal(log);
    }
}
