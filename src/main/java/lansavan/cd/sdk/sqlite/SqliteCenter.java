/*
 * Stores string key-value pairs in the guards table of the guard_db SQLite database, behind a
 * process-wide singleton with an in-memory cache. Reads check the cache, then the database, and on
 * a miss write the caller's default back so that later reads return it. Writes update the cache
 * only after the database write succeeds. Each database operation gets its own connection and
 * closes it in a finally block.
 */
package lansavan.cd.sdk.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SqliteCenter extends SQLiteOpenHelper {
    /**
     * Built once by CreateSqliteCenter; the context passed on that first call is the one kept, and
     * later ones are ignored.
     */
    private static SqliteCenter mSqliteCenter;
    /**
     * Static, so it is shared by all callers; getValue, setValue and getValueFromDB all fill it.
     */
    private  static Map<String, String> mStringCache;

    /**
     * 构造函数
     * @param context  上下文
     * @param name     数据库名称
     * @param factory  工厂（通常为null）
     * @param version  版本
     */
    private SqliteCenter(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Runs the table setup from SqliteDefine here because onCreate is empty, so the schema
        // exists as soon as the singleton is built.
        initTable();
    }
    /**
     * 获取数据库操作类
     * @param context  上下文
     * @return 数据库操作类
     */
    static public SqliteCenter CreateSqliteCenter(Context context) {
        // The constructor is private, so callers must come through this method, which also creates
        // the cache that getValue and setValue rely on.
        if (mSqliteCenter == null) {
            mSqliteCenter = new SqliteCenter(context, "guard_db", null, 1);
        }
        if (mStringCache == null) {
            mStringCache = new HashMap<String, String>();
        }

        return mSqliteCenter;
    }
    /**
     * 获取Value
     * @param key 相应的key
     * @param default_value 默认值
     * @return 从数据库获取的值(不存在或出错返回默认值)
     */
    public String getValue(String key, String default_value) {
        try {
            if (mStringCache.containsKey(key)){
                return mStringCache.get(key);
            }

            String value = getValueFromDB(key);
            // "ErrorInfo" marks a missing row; the default is then written
            // back and cached only if that write succeeds.
            if (TextUtils.equals(value, "ErrorInfo")) {
                if (setValue(key, default_value)){
                    mStringCache.put(key, default_value);
                }
                return  default_value;
            } else {
                mStringCache.put(key, value);
                return  value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when getValueFromDB rethrows a query failure; the default is then
            // returned without being stored or cached.
            return default_value;
        }
    }
    /**
     * 设置Value
     * @param key 相应的key
     * @param value 需要设置的值
     * @return true表示设置成功
     */
    public boolean setValue(String key, String value) {
        // On a failed write the cache keeps its old entry and the caller gets false.
        if (replaceValueToDB(key, value)) {
            if (mStringCache.containsKey(key)){
                mStringCache.remove(key);
            }
            mStringCache.put(key, value);
            return true;
        }

        return false;
    }

    //存储key:value到数据库
    private boolean replaceValueToDB(String key, String value){
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues value_db = new ContentValues();
            value_db.put("dict_key", key);
            value_db.put("dict_value", value);
            // Inserts the row, or replaces it under SQLite's REPLACE conflict handling; any
            // failure is printed and reported as false.
            db.replaceOrThrow("guards", null, value_db);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(db != null)
                db.close();
        }
        return  false;
    }

    //从数据库获取key对应的value
    private String getValueFromDB(String key) {
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            final String selection = String.format("%s = ?", "dict_key");
           Cursor cursor =  db.query("guards", mSqlValueString, selection,
                    new String[]{key}, null, null, null);
            // Only the first matching row is read; with no row the loop ends and the ErrorInfo
            // marker is returned, which getValue treats as missing.
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndexOrThrow("dict_value");
                if (index >= 0) {
                    final String  value =  cursor.getString(index);
                    mStringCache.put(key, value);
                    return  value;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrows so that getValue can tell a failed query from a missing key.
            throw new RuntimeException(ex);
        }finally {
            if(db != null)
                db.close();
        }
        return "ErrorInfo";
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
    private void initTable() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(SqliteDefine.kTableInitSql);


        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(db != null)
                db.close();
        }
    }

    //数据表字段
    private String[] mSqlValueString = {"dict_value"};
}
