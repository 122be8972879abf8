package com.caltanix.sdk.account.bean;

/**
 * One entry of the country calling code list (Gson reads and writes it).
 */
public class CountryCallingCodeBean {
    /**
     * Public fields named as the JSON keys, since Gson maps by field name.
     */
    public String country;
    public String csc;
    public String code;
}
