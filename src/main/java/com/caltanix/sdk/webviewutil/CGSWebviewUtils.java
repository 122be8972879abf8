/*
 * Reads a document's display name, size and MIME type from the content resolver.
 */
package com.caltanix.sdk.webviewutil;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.caltanix.sdk.bean.FileDetail;

public class CGSWebviewUtils {
    /** Name, size and MIME type of the document behind the uri. */
    public static FileDetail getFileSizeFromUri(Activity activity, Uri uri) {
        FileDetail detail = new FileDetail();
        // getType can return null when the provider doesn't report a type.
        detail.fileType = activity.getContentResolver().getType(uri);
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            // With no row, name and size keep FileDetail's initial values.
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks
                // the column.
                detail.fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                detail.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
            }
        }
        if (detail.fileName == null) {
            // When no name was found, the last path segment of the uri is used, which may be null.
            detail.fileName = uri.getLastPathSegment();
        }
        return detail;
    }
}
