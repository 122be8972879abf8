package com.caltanix.sdk.account.bean;

/**
 * A mobile number form from Unity (Gson fills it from JSON).
 */
public class MobileLoginBean {
    /**
     * Field names must match the JSON keys Unity sends, or Gson leaves them null.
     */
    public String mobile;
    public String csc;
    public String code;
    public String password;
}
