/*
 * The fields of one account session and its JSON form. The state moves among Closed, Opened and
 * Active; clear returns every field to its initial value. toJson writes each field except the SNS
 * access token under snake_case keys, the same keys CGLoginSession reads back when it loads a
 * stored session.
 */
package com.caltanix.sdk.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account session: who is logged in, with what, and until when. toJsonString is the session
 * sent to Unity.
 */
public class CGSessionBase {

    public enum State {
        /**
         * Active counts as opened, so isOpened is true for both Opened and Active, while isActive
         * is true only for Active.
         */
        Closed, Opened, Active
    }

    /**
     * A new or cleared session starts Closed.
     */
    protected State state = State.Closed;
    protected String fpid;
    protected String sessionKey;
    protected CGAccountType accountType;
    protected String snsId;
    protected String snsName;
    protected String snsAccessToken;
    protected String snsPlatform;
    protected String email;
    protected String mobile;
    protected String csc;
    /** epoch seconds */
    protected long expireOn;
    /**
     * Milliseconds, unlike expireOn: an expireOn of 1000 seconds equals a firstLoginMillis of
     * 1000000. Zero means not yet set, which CGLoginSession.save checks.
     */
    protected long firstLoginMillis;

    public void setState(State state) {
        this.state = state;
    }

    public boolean isActive() {
        return state == State.Active;
    }

    /**
     * An active session is open too.
     */
    public boolean isOpened() {
        return state == State.Opened || state == State.Active;
    }

    public void clear() {
        // Resets every field to its declared default, including firstLoginMillis, so the next save
        // records a new first login.
        state = State.Closed;
        fpid = null;
        sessionKey = null;
        accountType = null;
        snsId = null;
        snsName = null;
        snsAccessToken = null;
        snsPlatform = null;
        email = null;
        mobile = null;
        csc = null;
        expireOn = 0;
        firstLoginMillis = 0;
    }

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(CGAccountType accountType) {
        this.accountType = accountType;
    }

    public String getSnsId() {
        return snsId;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public String getSnsName() {
        return snsName;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public void setSnsAccessToken(String snsAccessToken) {
        this.snsAccessToken = snsAccessToken;
    }

    public void setSnsPlatform(String snsPlatform) {
        this.snsPlatform = snsPlatform;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public long getExpireOn() {
        return expireOn;
    }

    public void setExpireOn(long expireOn) {
        this.expireOn = expireOn;
    }

    public long getFirstLoginMillis() {
        return firstLoginMillis;
    }

    public String toJsonString() {
        // The snsAccessToken is not in this output; CGLoginSession.save adds it only to the stored
        // copy.
        return toJson().toString();
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // state is never null here unless setState was given null, because the field starts as
            // Closed.
            json.put("state", state.name());
            // org.json's put with a null value removes the key, so unset fields are absent from
            // the JSON rather than written as null.
            json.put("fpid", fpid);
            json.put("session_key", sessionKey);
            // The enum name, such as "Facebook", which CGAccountType.fromString accepts when the
            // session is loaded back.
            json.put("account_type", accountType == null ? null : accountType.name());
            json.put("sns_id", snsId);
            json.put("sns_name", snsName);
            json.put("sns_platform", snsPlatform);
            json.put("email", email);
            json.put("mobile", mobile);
            json.put("csc", csc);
            json.put("expire_on", expireOn);
            json.put("first_login_millis", firstLoginMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
