package com.caltanix.sdk.utils;

import com.caltanix.sdk.webviewutil.CGSWebFileUtils;

import java.io.File;

public class FileUtil {
    /** Deletes everything inside dir except the entry named keepName (null keeps nothing). */
    public static void deleteDirectory(File dir, String keepName) {
        File[] children = dir.listFiles();
        // A missing or unreadable dir is left alone. dir itself is never deleted, only its
        // entries.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.getName().equals(keepName)) {
                CGSWebFileUtils.deleteDirWithFile(child);
            }
        }
    }
}
