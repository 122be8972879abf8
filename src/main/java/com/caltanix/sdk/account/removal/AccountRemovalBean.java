/*
 * Packs the result of an account removal call into JSON text, one key per field.
 */
package com.caltanix.sdk.account.removal;

import com.caltanix.sdk.CGError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a removal call: whose account, its status, and the error if it failed.
 */
public class AccountRemovalBean {
    public String fpid;
    public CGAccountRemoveGeneralStatus accountRemoveGeneralStatus;
    public int accountRemoveStatus;
    public CGError error;

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("fpid", fpid);
            // The status goes out as its enum name, so Removing becomes "Removing". A null status
            // or fpid drops that key, since org.json removes null values.
            json.put("account_remove_general_status", accountRemoveGeneralStatus == null ? null : accountRemoveGeneralStatus.name());
            json.put("account_remove_status", accountRemoveStatus);
            if (error != null) {
                // The error is nested as its own JSON text, a string value rather than an object.
                json.put("error", error.toJsonString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
