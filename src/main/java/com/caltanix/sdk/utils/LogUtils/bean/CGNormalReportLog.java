/*
 * A report log with method, event, state and third-party error fields, filled through a Builder
 * that adds those setters to the shared ones.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

/** A general report log (method, event, state, third-party error). */
public class CGNormalReportLog extends CGBaseLogBean {

    public static class Builder extends BaseBuilder<Builder, CGNormalReportLog> {
        /**
         * Without a tag or module, neither field is written, and LogUtil prints the log under its
         * default tag.
         */
        public Builder() {
            this(null, null);
        }

        public Builder(String tag, String module) {
            super(new CGNormalReportLog(), tag, module);
        }

        public Builder methodName(String methodName) {
            return put("method_name", methodName);
        }

        public Builder eTag(String eTag) {
            return put("e_tag", eTag);
        }

        public Builder eventParams(Object eventParams) {
            return put("event_params", eventParams);
        }

        public Builder currentState(Object currentState) {
            return put("current_state", currentState);
        }

        public Builder thirdSdkErrorCode(String code) {
            return put("third_sdk_error_code", code);
        }
    }
}
