/*
 * Holds the details of a pending account deletion and converts them to and from JSON.
 * createInfoFormString reads snake_case keys from a server-style string, toJsonString writes
 * camelCase keys, and clear resets the values in place.
 */
package com.caltanix.sdk.account.removal;

import android.text.TextUtils;

import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CGAccountRemovalDetailInfo {
    private static final String LOG_TAG = "CGAccountRemovalDetailI";
    public String applicationTime;
    public String deleteTime;
    public int surplusTime;
    public int delayTime;

    /**
     * Parsing happens outside the try, so text that is not valid JSON, or is not a JSON object,
     * throws to the caller instead of being logged.
     */
    public static CGAccountRemovalDetailInfo createInfoFormString(String requestJson){
        JsonObject obj = JsonParser.parseString(requestJson).getAsJsonObject();
        if (obj != null) {
            CGAccountRemovalDetailInfo result = new CGAccountRemovalDetailInfo();
            // A missing key makes obj.get return null, and the getter then throws. The exception
            // is logged and the partly filled object is still returned. Fields set before the
            // failure keep their values, and the rest stay null or 0.
            try {
                result.applicationTime = obj.get("application_time").getAsString();
                result.deleteTime = obj.get("delete_time").getAsString();
                result.surplusTime = obj.get("surplus_time").getAsInt();
                result.delayTime = obj.get("delay_time").getAsInt();
            } catch (Exception e) {
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("CGAccountRemovalDetailInfo createInfoFormString:%s",e.getMessage()));
            }
            return result;
        }
        return null;
    }
    /**
     * Null or empty strings are left out, but both ints are always written, so a fresh object
     * gives {"surplusTime":0,"delayTime":0}.
     */
    public String toJsonString() {
        JsonObject obj = new JsonObject();
        if (!TextUtils.isEmpty(this.applicationTime)) {
            obj.addProperty("applicationTime", this.applicationTime);
        }
        if (!TextUtils.isEmpty(this.deleteTime)) {
            obj.addProperty("deleteTime", this.deleteTime);
        }
        obj.addProperty("surplusTime", this.surplusTime);
        obj.addProperty("delayTime", this.delayTime);
        return obj.toString();
    }

    /**
     * The strings are set to "0" rather than null, so toJsonString after clear still writes
     * applicationTime and deleteTime as "0".
     */
    public void clear(){
        applicationTime = "0";
        deleteTime = "0";
        surplusTime = 0;
        delayTime = 0;
    }
}
