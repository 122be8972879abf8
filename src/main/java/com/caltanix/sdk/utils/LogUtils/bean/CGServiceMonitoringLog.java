/*
 * Records one SDK server request for service monitoring through a chained builder. Every log gets
 * the tag "ServiceMonitoring" and starts with a null module. Most setters store a value under a
 * fixed snake_case key through BaseBuilder's put and return the builder for chaining.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

/** One request to an SDK server as service monitoring records it. */
public class CGServiceMonitoringLog extends CGBaseLogBean {

    public static class Builder extends BaseBuilder<Builder, CGServiceMonitoringLog> {
        public Builder() {
            // The tag is fixed here, and the module stays null until setModule is called.
            super(new CGServiceMonitoringLog(), "ServiceMonitoring", null);
        }

        public Builder setServiceName(String v) { return put("service_name", v); }

        public Builder setRequestStatusCode(int v) { return put("request_status_code", v); }

        public Builder setHttpStatus(String v) { return put("http_status", v); }

        public Builder setHttpLatency(int v) { return put("http_latency", v); }

        public Builder setRequestSize(int v) { return put("request_size", v); }

        public Builder setResponseSize(int v) { return put("response_size", v); }

        public Builder setTargetUserId(String v) { return put("target_user_id", v); }

        public Builder setRequestId(String v) { return put("request_id", v); }

        public Builder setGameserverId(String v) { return put("gameserver_id", v); }

        /**
         * Both timestamps are longs, while latency and the sizes are ints.
         */
        public Builder setRequestTs(long v) { return put("request_ts", v); }

        public Builder setReceivedTs(long v) { return put("received_ts", v); }

        public Builder setResponseData(String v) { return put("response_data", v); }

        /**
         * setModule and setSubModule go through BaseBuilder's module and subModule rather than put
         * with a key, unlike the other setters.
         */
        public Builder setModule(String v) { return module(v); }

        public Builder setSubModule(String v) { return subModule(v); }
    }
}
