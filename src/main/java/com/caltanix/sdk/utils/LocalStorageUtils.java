/*
 * Wraps one private SharedPreferences file for the SDK. save picks the typed put from the value's
 * runtime class. writeObject stores a Java-serialized object as Base64 text through save, and
 * readObject reverses that. Every write here uses apply, so it is queued asynchronously and the
 * caller never sees a failure.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The SDK's key-value storage (one SharedPreferences file). */
public class LocalStorageUtils {
    private static final String PREFS = "cgsdk_local_storage";
    private static final String FIRST_LAUNCH_TS = "cgsdk_first_launch_ts";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores a String, Boolean, Integer, Long or Float under its own type; anything else as text. */
    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Only Boolean, Integer, Long and Float keep their type; a Double or any other object
        // falls through to its toString text and can then only be read with retrieve.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value is stored as a null string, which SharedPreferences treats as removing
            // the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static String retrieve(Context context, String key, String defValue) {
        // Reading a key that was saved under another type throws ClassCastException.
        return prefs(context).getString(key, defValue);
    }

    public static boolean retrieveBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int retrieveInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void wipe(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /** Stores a Serializable object as Base64 of its serialized form. */
    public static void writeObject(Context context, String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream so the byte array holds the complete serialized
            // form.
            out.close();
            save(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object readObject(Context context, String key) {
        String text = retrieve(context, key, null);
        // A missing key returns null, and so does text that fails to decode or deserialize.
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The time (ms) of the first launch, recorded on the first call. */
    public static long getFirstLaunchTs(Context context) {
        SharedPreferences prefs = prefs(context);
        long ts = prefs.getLong(FIRST_LAUNCH_TS, 0L);
        // Zero means not yet recorded: the first call stores the current time, and every later
        // call returns that same value.
        if (ts == 0L) {
            ts = System.currentTimeMillis();
            prefs.edit().putLong(FIRST_LAUNCH_TS, ts).apply();
        }
        return ts;
    }
}
