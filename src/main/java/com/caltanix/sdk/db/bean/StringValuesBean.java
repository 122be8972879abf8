/*
 * A plain holder of UI texts with no logic: one public, non-final String per text, so whatever
 * fills them can assign each field directly.
 */
package com.caltanix.sdk.db.bean;

/**
 * The SDK's UI strings in the game's language; each field is filled from the string resource of
 * the same name (LanguageResourceUtils.getStringBean).
 */
public class StringValuesBean {
    /**
     * Each field stays null until it is assigned, so code that shows a text that was never filled
     * gets null.
     */
    public String cg__account_mainlogin_register_by_email;
    public String fp__account_email;
    public String fp__account_re_enter_password;
    public String fp__account_register;
    public String fp__account_password;
    public String fp__account_verify_code;
    public String cg__account_confirm_password;
    public String cg__account_mainlogin_country_calling_code;
    public String fp__account_mobile;
    public String cg__account_mainlogin_get_verification_code;
    public String fp__account_switch_account;
    public String fp__account_usercenter_logout;
    public String fp__account_usercenter_user_center;
    public String fp__account_usercenter_fanpage;
    public String fp__account_bind_your_account;
    public String fp__account_usercenter_support;
    public String fp__account_change_password;
    public String fp__account_usercenter_your_fpid;
    /**
     * Adding a text means adding a public String field here, whose name is the key the filling
     * code looks it up by.
     */
    public String dd__account_bind_facebook;
    public String dd__account_bind_google;
    public String dd__account_bind_twitter;
    public String dd__account_bind_huawei;
    public String dd__account_bind_mobile;
    public String dd__account_bind_naver;
    public String fp__account_login_welcome;
}
