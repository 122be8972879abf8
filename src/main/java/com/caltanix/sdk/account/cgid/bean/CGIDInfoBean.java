package com.caltanix.sdk.account.cgid.bean;

import com.google.gson.Gson;

/**
 * The CG-ID user as the CG-ID server describes it (Gson writes and reads it).
 */
public class CGIDInfoBean {
    public String cgid;
    public String nick_name;
    public String avatar;
    /**
     * Counts stay 0 when the server leaves them out, since Gson keeps the field default.
     */
    public int notice_unread_count;
    public int vipchat_unread_count;

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
