package lansavan.cd.sdk.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.tools.Tools;

/**
 * Shares an image or video file through the system share sheet. Below API 29 the storage
 * permission is asked first (through StorageCenter, request 9111) and the share is resumed from
 * the permission result or from onResume.
 */
public class ShareCenter {
    /**
     * Non-null only while a share waits for permission, and both resume paths test it before
     * sharing.
     */
    private static String mCurPath;
    private static String mCurType;
    private static Activity mCurActivity;

    public static void shareImage(Activity activity, String path) {
        share(activity, path, "image/*");
    }

    public static void shareVideo(Activity activity, String path) {
        share(activity, path, "video/*");
    }

    private static void share(Activity activity, String path, String type) {
        if (!Tools.isFileExist(path)) {
            LogCenter.e("share: no file " + path);
            return;
        }
        if (Build.VERSION.SDK_INT < 29 && !Tools.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mCurPath = path;
            mCurType = type;
            mCurActivity = activity;
            StorageCenter.getPermission(activity);
            return;
        }
        // Cleared before the chooser starts, so an onResume that follows the chooser does not
        // share the same file a second time.
        mCurPath = null;
        mCurActivity = null;
        // The authority must match a provider declared in the manifest, and getUriForFile throws
        // IllegalArgumentException otherwise or when the file lies outside that provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void checkStoragePermissionResult(int result) {
        if (mCurPath == null) {
            return;
        }
        if (result == 1) {
            share(mCurActivity, mCurPath, mCurType);
        } else {
            mCurPath = null;
            mCurActivity = null;
        }
    }

    public static void onResume(Activity activity) {
        if (activity != null && mCurPath != null
                && Tools.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            share(activity, mCurPath, mCurType);
        }
    }
}
