package com.caltanix.sdk.account.ageinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The age the player gave, from Unity's message {"age": 15, "guardian_email": "..."}.
 */
public class CGUserAgeInfo {
    public int age;
    public String guardianEmail;

    /**
     * null when the message is not JSON with an age.
     */
    public static CGUserAgeInfo fromMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            CGUserAgeInfo info = new CGUserAgeInfo();
            // getInt throws when age is missing or not numeric, and the method then returns null.
            // A missing guardian_email leaves guardianEmail null.
            info.age = json.getInt("age");
            info.guardianEmail = json.optString("guardian_email", null);
            return info;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
