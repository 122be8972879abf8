/*
 * String constants for account code: shared field names at top level, method names in Method and
 * parameter names in Key, all public static finals that other classes reference instead of
 * repeating the literals.
 */
package com.caltanix.sdk.account.constant;

public class ConstantAccountUtils {
    public static final String FPID = "fpid";
    public static final String COUNTRY_CODE = "country_code";
    public static final String SESSION_ID = "session_id";
    public static final String GAME_ID = "game_id";
    public static final String STATUS = "status";

    public static class Method {
        public static final String GET_ACCOUNT_INFO = "get_account_info";
        public static final String SEND_ACCREDIT_EMAIL = "send_accredit_email";
        public static final String REPORTING_AGE = "reporting_age";
    }

    /**
     * Parameter names, kept apart from the top-level field names.
     */
    public static class Key {
        public static final String SESSION_KEY = "session_key";
        public static final String LANGUAGE_CODE = "language_code";
        public static final String AGE = "age";
        public static final String GUARDIAN_EMAIL = "guardian_email";
    }
}
