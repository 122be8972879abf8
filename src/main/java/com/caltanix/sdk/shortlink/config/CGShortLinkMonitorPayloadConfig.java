/*
 * Pairs a link type with the URL used to request payloads, built through its Builder. build copies
 * the builder's current values into final fields, so one builder can produce several configs, and
 * any value never set stays null. toString prints both values for logging.
 */
package com.caltanix.sdk.shortlink.config;

import com.caltanix.sdk.shortlink.CGBuildShortLinkType;

/**
 * Which link type to watch for payloads, and the URL that turns a link's code into its payload.
 */
public class CGShortLinkMonitorPayloadConfig {
    private final CGBuildShortLinkType type;
    private final String requestUrl;

    /**
     * Values are copied at construction, so changing the builder afterwards leaves this config as
     * it was.
     */
    private CGShortLinkMonitorPayloadConfig(Builder builder) {
        type = builder.type;
        requestUrl = builder.requestUrl;
    }

    public CGBuildShortLinkType getType() {
        return type;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    @Override
    public String toString() {
        return "CGShortLinkMonitorPayloadConfig{type=" + type + ", requestUrl='" + requestUrl + "'}";
    }

    public static class Builder {
        private CGBuildShortLinkType type;
        private String requestUrl;

        public Builder type(CGBuildShortLinkType type) {
            this.type = type;
            return this;
        }

        public Builder requestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public CGShortLinkMonitorPayloadConfig build() {
            return new CGShortLinkMonitorPayloadConfig(this);
        }
    }
}
