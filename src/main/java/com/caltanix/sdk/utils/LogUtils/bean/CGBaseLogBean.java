/*
 * Shares the builder logic of report logs. BaseBuilder is generic in its own type, so base setters
 * return the subclass builder and subclass setters can follow them in one chain. Every setter
 * writes a named field into the log's params map, which keeps insertion order. Tag and module come
 * first in the JSON when given, and a later module() call replaces the value but keeps its
 * position.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

import com.caltanix.sdk.utils.LogUtils.CGLog;

/**
 * Base of the SDK's report logs, with the module names they are filed under and the builder
 * fields they all share.
 */
public class CGBaseLogBean extends CGLog {
    public static final String ACCOUNT_MODULE = "account";
    public static final String ADJUST_MODULE = "adjust";
    public static final String BI_MODULE = "bi";
    public static final String DOMAIN_CONNECTIVITY_MODULE = "domain_connectivity";
    public static final String GLOBAL_MODULE = "global";
    public static final String GOOGLE_PAY_MODULE = "google_pay";
    public static final String MARKETING_MODULE = "marketing";
    public static final String PAYMENT_MODULE = "payment";
    public static final String RUM_MODULE = "rum";
    public static final String TOOLS_MODULE = "tools";

    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B, L>, L extends CGBaseLogBean> {
        protected final L log;

        protected BaseBuilder(L log, String tag, String module) {
            this.log = log;
            log.tag = tag;
            // A null tag or module is left out of the fields, though the tag itself is still
            // assigned.
            if (tag != null) log.params.put("tag", tag);
            if (module != null) log.params.put("module", module);
        }

        /**
         * The unchecked cast holds as long as each subclass passes itself as B, as
         * CGNormalReportLog.Builder does.
         */
        protected B put(String key, Object value) {
            log.params.put(key, value);
            return (B) this;
        }

        public B logType(CGLog.LogType logType) {
            log.logType = logType;
            return (B) this;
        }

        public B logLevel(CGLog.LogLevel logLevel) {
            log.logLevel = logLevel;
            // Sets the level that decides the print priority and also records its name as the
            // "level" field.
            return put("level", logLevel == null ? null : logLevel.name());
        }

        public B module(String module) {
            return put("module", module);
        }

        public B subModule(String subModule) {
            return put("sub_module", subModule);
        }

        public B className(String className) {
            return put("class_name", className);
        }

        public B errorCode(int errorCode) {
            return put("error_code", errorCode);
        }

        public B logs(Object logs) {
            return put("logs", logs);
        }

        public B setHttpUrl(String url) {
            return put("http_url", url);
        }

        /**
         * Returns the same log instance each time, so setter calls after build still change it.
         */
        public L build() {
            return log;
        }
    }
}
