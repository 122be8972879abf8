/*
 * Stores and looks up downloaded language models in one SQLite database, opened through ORMLite by
 * a lazily made singleton. Tables are not made in onCreate. Instead, getModel and setOrUpdateModel
 * both go through dao, which creates the model class's table if it is missing and then returns its
 * DAO. The context from ContextConstantUtils must already be set when getInstance first runs.
 */
package com.caltanix.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.language.model.BaseLanguageModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * The SDK's database (ORMLite): downloaded language models, one table per model class. Values go
 * into the queries as bound arguments (SelectArg).
 */
public class CGDBInstance extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "cgsdk.db";
    private static final int DB_VERSION = 1;
    private static CGDBInstance instance;

    private CGDBInstance() {
        super(ContextConstantUtils.getCurrentContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads cannot each open a helper on the same database file.
     */
    public static synchronized CGDBInstance getInstance() {
        if (instance == null) {
            instance = new CGDBInstance();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    private <T> Dao<T, Integer> dao(Class<T> clazz) throws Exception {
        // Calling createTableIfNotExists on every access gives a new model class its table without
        // any schema version step, which is why onCreate and onUpgrade can stay empty.
        TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
        return getDao(clazz);
    }

    /** The stored model of that name, file hash and language, or null. */
    public <T> BaseLanguageModel getModel(String model, String md5, String languageCode, Class<T> clazz) {
        try {
            // A row matches only when all three columns are equal, and queryForFirst yields null
            // when none does. Any failure is printed and becomes null, including a clazz whose
            // rows are not BaseLanguageModel.
            return (BaseLanguageModel) dao(clazz).queryBuilder().where().eq("model", new SelectArg(model)).and()
                    .eq("language_md5", new SelectArg(md5)).and().eq("language_code", new SelectArg(languageCode)).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the model in place of the stored one of the same name and language. */
    public <T> void setOrUpdateModel(T value, Class<T> clazz) {
        try {
            BaseLanguageModel model = (BaseLanguageModel) value;
            Dao<T, Integer> dao = dao(clazz);
            DeleteBuilder<T, Integer> delete = dao.deleteBuilder();
            // The delete leaves language_md5 out, so a newer file for the same model and language
            // replaces the old row. While only this method writes, at most one row per model and
            // language remains.
            delete.where().eq("model", new SelectArg(model.getModel())).and()
                    .eq("language_code", new SelectArg(model.getLanguageCode()));
            delete.delete();
            // The delete and the insert are separate statements. If create throws, the old row is
            // already gone and the exception is only printed.
            dao.create(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
