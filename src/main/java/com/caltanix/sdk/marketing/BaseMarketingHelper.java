package com.caltanix.sdk.marketing;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

/**
 * Base of the marketing helpers that CGMarketing loads by adapter name and fans the SDK's
 * lifecycle, user and trace events out to.
 */
public abstract class BaseMarketingHelper extends BaseModule {
    /** Logs a helper's record (to the terminal, and to RUM when the record says so). */
    public void traceRum(CGNormalReportLog normalReportLog) {
        // Subclasses may override this; by default the record only goes to LogUtil, which decides
        // from the record whether it also reaches RUM.
        LogUtil.terminal(normalReportLog);
    }
}
