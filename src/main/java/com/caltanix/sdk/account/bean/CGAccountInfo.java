/*
 * Carries the account info of get_account_info as a set of private fields. parseAccountInfo fills
 * those fields from the server's data object, and toJsonString writes the same keys back out as
 * text. The compliance part is there only when the data held a compliance object, and its setters
 * let other code change it afterwards.
 */
package com.caltanix.sdk.account.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account info of get_account_info, as Unity receives it.
 */
public class CGAccountInfo {
    private String fpid;
    private String email;
    private String mobile;
    private String createdTs;
    private Compliance compliance;

    /**
     * The minor-privacy part: age_phase and consent_status.
     */
    public static class Compliance {
        private int agePhase;
        private int consentStatus;

        public void setAgePhase(int agePhase) {
            this.agePhase = agePhase;
        }

        public void setConsentStatus(int consentStatus) {
            this.consentStatus = consentStatus;
        }
    }

    public static CGAccountInfo parseAccountInfo(JSONObject data) {
        CGAccountInfo info = new CGAccountInfo();
        // Each missing key leaves its field null rather than an empty string.
        info.fpid = data.optString("fpid", null);
        info.email = data.optString("email", null);
        info.mobile = data.optString("mobile", null);
        info.createdTs = data.optString("created_ts", null);
        JSONObject compliance = data.optJSONObject("compliance");
        if (compliance != null) {
            info.compliance = new Compliance();
            // The defaults apply only inside a compliance object that is present:
            // {"compliance":{}} gives agePhase 0 and consentStatus 1.
            info.compliance.agePhase = compliance.optInt("age_phase", 0);
            info.compliance.consentStatus = compliance.optInt("consent_status", 1);
        }
        return info;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a field the server never sent is left
            // out of the text instead of being written as null.
            json.put("fpid", fpid);
            json.put("email", email);
            json.put("mobile", mobile);
            json.put("created_ts", createdTs);
            if (compliance != null) {
                JSONObject c = new JSONObject();
                c.put("age_phase", compliance.agePhase);
                c.put("consent_status", compliance.consentStatus);
                json.put("compliance", c);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
