/*
 * Holds the current user's uid and account details as plain strings, all starting as "". setUid
 * and update fill it after login, and reset returns it to that empty starting state.
 */
package com.caltanix.sdk.internal;

import com.caltanix.sdk.proguardkeep.Proguard;

/**
 * The logged-in user as the SDK modules see it; one shared instance (ContextConstantUtils).
 */
public class UserInfo implements Proguard {
    private String uid = "";
    private String accountType = "";
    private String snsId = "";
    private String email = "";
    private String createdTs = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // A null uid is stored as "", so getUid never returns null.
        this.uid = uid == null ? "" : uid;
    }

    /**
     * Leaves uid untouched and stores the four values exactly as given, null included.
     */
    public void update(String accountType, String snsId, String email, String createdTs) {
        this.accountType = accountType;
        this.snsId = snsId;
        this.email = email;
        this.createdTs = createdTs;
    }

    /**
     * Clears every field back to "", the same state a new instance starts in.
     */
    public void reset() {
        uid = "";
        accountType = "";
        snsId = "";
        email = "";
        createdTs = "";
    }

    @Override
    public String toString() {
        return "UserInfo{uid='" + uid + "', accountType='" + accountType + "', snsId='" + snsId
                + "', email='" + email + "', createdTs='" + createdTs + "'}";
    }
}
