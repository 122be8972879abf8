package com.caltanix.sdk.webviewutil;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.caltanix.sdk.utils.LibIOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Files of the web view: copies from content uris, album saves, deletes. */
public class CGSWebFileUtils {

    /** Deletes the file, or the directory with everything in it. */
    public static void deleteDirWithFile(File file) {
        // listFiles is null for a plain file, which ends the recursion. Children go first because
        // a directory deletes only when empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteDirWithFile(child);
        }
        file.delete();
    }

    /** Copies the picked document into dir (keeping its name) and returns the copy's path. */
    public static String uriToFilePathApi(Activity activity, Uri uri, String dir) throws Exception {
        // getName keeps only the last part of the display name, so the copy lands directly in dir.
        String name = new File(CGSWebviewUtils.getFileSizeFromUri(activity, uri).fileName).getName();
        return uriToFile(activity, uri, new File(dir, name).getPath());
    }

    /** Copies the document behind the uri to target and returns target. */
    public static String uriToFile(Activity activity, Uri uri, String target) throws Exception {
        File file = new File(target);
        // Parents are created before opening; an existing file at target is overwritten.
        file.getParentFile().mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            LibIOUtils.copy(in, out);
        }
        return target;
    }

    /** Copies the image into the album folder dir as name and lets the media store index it. */
    public static void saveImgToGallery(Activity activity, String path, String dir, String name) throws Exception {
        File target = new File(dir, name);
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            LibIOUtils.copy(in, out);
        }
        // The scan makes the copy show in the gallery without waiting for the media store to find
        // it itself.
        MediaScannerConnection.scanFile(activity, new String[]{target.getPath()}, null, null);
    }
}
