package com.caltanix.sdk.account.vipmall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What Unity hands for the VIP mall authorization: its JSON fields, sent on with the session.
 */
public class AuthorizeVipMallUserBean {
    /**
     * One entry per top-level JSON field, with each value kept as text.
     */
    public final Map<String, String> params = new HashMap<>();

    /**
     * null when the text is not a JSON object.
     */
    public static AuthorizeVipMallUserBean jsonToObject(String json) {
        // Returns null when parsing fails, so callers must check the result before reading params.
        try {
            JSONObject object = new JSONObject(json);
            AuthorizeVipMallUserBean bean = new AuthorizeVipMallUserBean();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString gives the text form of non-string values, so numbers, booleans and
                // nested objects end up as strings.
                bean.params.put(key, object.getString(key));
            }
            return bean;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
