/*
 * Reads a CG-ID user from a JSON object by letting Gson map the object's text onto CGIDInfoBean
 * fields by name.
 */
package com.caltanix.sdk.account.cgid;

import com.caltanix.sdk.account.cgid.bean.CGIDInfoBean;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CGIDCommonUtils {

    public static CGIDInfoBean getCgidInfoForJson(JSONObject json) {
        return new Gson().fromJson(json.toString(), CGIDInfoBean.class);
    }
}
