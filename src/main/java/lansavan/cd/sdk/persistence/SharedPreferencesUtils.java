/*
 * Wraps one private SharedPreferences file for typed string, int, long and boolean reads and
 * writes. Writes go through a single lazily created editor and stay pending until apply() is
 * called. Reads go straight to the preferences, so they see a value only once it has been applied.
 * Every put ignores a null or empty key, and every get answers one with the default.
 */
package lansavan.cd.sdk.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesUtils {

    private SharedPreferences preferences;
    /**
     * Created on the first write by getEditor() and kept for the object's lifetime, so edits
     * queued before and after an apply() share one editor.
     */
    private SharedPreferences.Editor editor = null;

    public SharedPreferencesUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns this so calls chain, e.g. put("a", "x").put("b", 1).apply().
     */
    public SharedPreferencesUtils put(String key, String value) {

        if(!TextUtils.isEmpty(key))
            getEditor().putString(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, int value) {

        if(!TextUtils.isEmpty(key))
            getEditor().putInt(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, long value) {

        if(!TextUtils.isEmpty(key))
            getEditor().putLong(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, boolean value) {

        if(!TextUtils.isEmpty(key))
            getEditor().putBoolean(key, value);
        return this;
    }

    public SharedPreferencesUtils apply() {
        getEditor().apply();
        return this;
    }

    public String get(String key, String defaultValue) {

        if(!TextUtils.isEmpty(key))
            return preferences.getString(key, defaultValue);
        return defaultValue;
    }

    public int get(String key, int defaultValue) {

        if(!TextUtils.isEmpty(key))
            return preferences.getInt(key, defaultValue);
        return defaultValue;
    }

    public long get(String key, long defaultValue) {

        if(!TextUtils.isEmpty(key))
            return preferences.getLong(key, defaultValue);
        return defaultValue;
    }

    public boolean get(String key, boolean defaultValue) {

        if(!TextUtils.isEmpty(key))
            return preferences.getBoolean(key, defaultValue);
        return defaultValue;
    }

    private SharedPreferences.Editor getEditor() {
        if(editor == null)
            editor = preferences.edit();
        return editor;
    }

}
