/*
 * Saves one Serializable object to a file in the app's private storage with Java serialization and
 * reads it back; readState must be given the file name writeState used.
 */
package com.caltanix.sdk.utils;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** A Serializable object kept in a private file of the app. */
public class ObjectStorageUtils {
    public static void writeState(Object state, Context context, String fileName) throws Exception {
        // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(state);
        }
    }

    public static Object readState(Context context, String fileName) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            // Every failure, such as a missing file or a class that no longer matches, is thrown
            // to the caller.
            return in.readObject();
        }
    }
}
