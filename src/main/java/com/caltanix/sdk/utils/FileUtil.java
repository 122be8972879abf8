package com.caltanix.sdk.utils;

import java.io.File;

public class FileUtil {
    /** Deletes everything inside dir except the entry named keepName (null keeps nothing). */
    public static void deleteDirectory(File dir, String keepName) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.getName().equals(keepName)) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
