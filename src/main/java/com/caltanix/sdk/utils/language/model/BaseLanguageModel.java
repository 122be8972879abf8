/*
 * ORMLite-mapped base row for downloaded language bundles. It holds the keys that identify a
 * bundle (language code, bundle digest and model name) plus a generated id. Subclasses add the
 * text fields; the download utility parses JSON into a subclass with Gson and then sets these
 * three keys before storing it.
 */
package com.caltanix.sdk.utils.language.model;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "base_language_model")
public class BaseLanguageModel implements Serializable {

    /**
     * ORMLite assigns the id when the row is created, so an unsaved object holds 0.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = "language_code")
    public String languageCode;
    @DatabaseField(columnName = "language_md5")
    public String languageMd5;
    @DatabaseField(columnName = "model")
    public String model;

    /**
     * No-argument constructor that ORMLite needs to build objects from query results.
     */
    public BaseLanguageModel() {
    }

    public BaseLanguageModel(int id, String languageCode, String languageMd5, String model) {
        this.id = id;
        this.languageCode = languageCode;
        this.languageMd5 = languageMd5;
        this.model = model;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageMd5() {
        return languageMd5;
    }

    public void setLanguageMd5(String languageMd5) {
        this.languageMd5 = languageMd5;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseLanguageModel{" +
                "id=" + id +
                ", languageCode='" + languageCode + '\'' +
                ", languageMd5='" + languageMd5 + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
