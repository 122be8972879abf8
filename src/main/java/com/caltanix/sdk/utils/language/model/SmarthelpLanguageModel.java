/*
 * Language bundle with four display strings, stored in its own table; ORMLite also maps the
 * inherited id, code, digest and model columns into this table. Gson fills the strings from JSON
 * keys that match the Java field names (networkError, retry, newMsgAlert, viewDetail), because
 * columnName renames only the database columns.
 */
package com.caltanix.sdk.utils.language.model;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "smarthelp_language_model")
public class SmarthelpLanguageModel extends BaseLanguageModel implements Serializable {

    @DatabaseField(columnName = "network_error")
    public String networkError;
    @DatabaseField(columnName = "retry")
    public String retry;
    @DatabaseField(columnName = "new_msg_alert")
    public String newMsgAlert;
    @DatabaseField(columnName = "view_detail")
    public String viewDetail;

    /**
     * No-argument constructor that ORMLite uses when loading rows; Gson can use it when parsing as
     * well.
     */
    public SmarthelpLanguageModel() {

    }

    /**
     * Passes the identifying keys to the base class and sets the four strings; an id given here is
     * written directly rather than generated.
     */
    public SmarthelpLanguageModel(int id, String languageCode, String languageMd5, String model, String networkError, String retry, String newMsgAlert, String viewDetail) {
        super(id, languageCode, languageMd5, model);
        this.networkError = networkError;
        this.retry = retry;
        this.newMsgAlert = newMsgAlert;
        this.viewDetail = viewDetail;
    }

    public String getNetworkError() {
        return networkError;
    }

    public void setNetworkError(String networkError) {
        this.networkError = networkError;
    }

    public String getRetry() {
        return retry;
    }

    public void setRetry(String retry) {
        this.retry = retry;
    }

    public String getNewMsgAlert() {
        return newMsgAlert;
    }

    public void setNewMsgAlert(String newMsgAlert) {
        this.newMsgAlert = newMsgAlert;
    }

    public String getViewDetail() {
        return viewDetail;
    }

    public void setViewDetail(String viewDetail) {
        this.viewDetail = viewDetail;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists the subclass strings first, then the inherited keys.
        return "SmarthelpLanguageModel{" +
                "networkError='" + networkError + '\'' +
                ", retry='" + retry + '\'' +
                ", newMsgAlert='" + newMsgAlert + '\'' +
                ", viewDetail='" + viewDetail + '\'' +
                ", id=" + id +
                ", languageCode='" + languageCode + '\'' +
                ", languageMd5='" + languageMd5 + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
