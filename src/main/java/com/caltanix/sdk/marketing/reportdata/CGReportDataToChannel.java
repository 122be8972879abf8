/*
 * Keeps the "custom_report" JSON of the marketing config in one shared instance.
 */
package com.caltanix.sdk.marketing.reportdata;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Keeps the marketing config's "custom_report" block: which data is reported to which channel.
 */
public class CGReportDataToChannel {
    private static final CGReportDataToChannel instance = new CGReportDataToChannel();
    private JSONObject config = new JSONObject();

    public static CGReportDataToChannel getInstance() {
        return instance;
    }

    public void setConfig(String customReport) {
        try {
            // A null or empty string gives an empty object.
            config = TextUtils.isEmpty(customReport) ? new JSONObject() : new JSONObject(customReport);
        } catch (Exception e) {
            // Malformed JSON also resets the config to an empty object, replacing the previous
            // config instead of keeping it.
            config = new JSONObject();
        }
    }
}
