package com.caltanix.sdk.bi;

/**
 * The BI session id the account server gives at login; every BI record carries it.
 */
public class CGSDKBiSession {
    /**
     * volatile because it is read on any thread that builds a record. It stays null until an id is
     * set.
     */
    private static volatile String sessionId;

    private CGSDKBiSession() {
    }

    private static void createSessionId(String id) {
        sessionId = id;
    }

    public static String getSessionId() {
        return sessionId;
    }
}
