package com.caltanix.sdk.utils;

import com.caltanix.sdk.ContextConstantUtils;

/**
 * Server addresses in use. The SDK config writes them against the placeholder "{server}", which
 * CGSdk points at getServerUrl(): the system property "cgsdk.server" when set (tests and the
 * start command set it to the local stand-in server), else the publisher's placeholder host.
 */
public class RuntimeConstantsUtils {
    public static final String SERVER_PROPERTY = "cgsdk.server";
    public static final String DEFAULT_SERVER = "https://sdk-server.example";
    /**
     * The environment starts as "production" until setEnvironment changes it. The passport
     * endpoint starts empty.
     */
    private static String environment = "production";
    private static String passportClientEndpoint = "";

    public static String getServerUrl() {
        // Read on every call, so setting the property changes later results.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static String getEnvironment() {
        return environment;
    }

    public static void setEnvironment(String env) {
        environment = env;
    }

    /** The config service address (it contains "config"); one address serves every environment. */
    public static String getConfigEndpoint(String env) {
        // optString gives "" when the config has no such key.
        return ContextConstantUtils.getConfig().optString("config_endpoint");
    }

    public static String getResourceUrl() {
        // Also "" when "resource_url" is missing.
        return ContextConstantUtils.getConfig().optString("resource_url");
    }

    public static String getPassportClientEndpoint() {
        return passportClientEndpoint;
    }

    public static void setPassportClientEndpoint(String endpoint) {
        passportClientEndpoint = endpoint;
    }
}
