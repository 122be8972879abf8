/*
 * Saves JPEG images and MP4 videos into shared storage, in a subfolder named by the app_name
 * string resource. On API 29 and later it writes through MediaStore; below that it writes files
 * directly and then triggers media scanning. Each public save entry stores its listener first.
 * When WRITE_EXTERNAL_STORAGE is missing, it also stores the data, name and activity in static
 * fields and requests the permission with request code 9111. The host must forward the permission
 * result to onRequestPermissionsResult, which replays the pending save through
 * checkStoragePermissionResult, and it may call onResume so a grant made in system settings also
 * resumes the save; since this state is static, a new save overwrites any pending one.
 */
package lansavan.cd.sdk.storage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.storage.dao.OnScannerListener;
import lansavan.cd.sdk.storage.dao.OnStorageListener;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

/**
 * Save Image
 */
public class StorageCenter {

    /**
     * Activity of the save waiting on a permission grant; together with the listener, bytes, path
     * and name below it lets checkStoragePermissionResult and onResume replay that save.
     */
    private static Activity mCurActivity;
    private static OnStorageListener mCurListener;
    /**
     * Pending image bytes; byteToBitMap sets this to null after decoding, and null here is what
     * makes checkStoragePermissionResult choose the video path.
     */
    private static byte[] mCurBitMapByteData;
    private static String mVideoPath;
    /**
     * Null makes a replay use the unnamed overload, which names the file by the current time in
     * milliseconds.
     */
    private static String mCurName;
    /**
     * Set by onRequestPermissionsResult when a denial comes without a rationale being allowed;
     * exposed through isTriggerGoToSetting.
     */
    private static boolean mIsTriggerGoToSetting = false;
    /**
     * Set after an ordinary denial, where the system would still show a rationale.
     */
    private static boolean mIsTriggerDenied = false;
    /**
     * Counts rationale-free denials after an ordinary one, so the settings flag is set only from
     * the second of them.
     */
    private static int mTriggerShowCount = 0;

    private static String mCurBitMapData = "";

    /**
     * Decodes Base64 with DEFAULT flags, then BitmapFactory; returns null when the text or the
     * bytes cannot be decoded, since decodeByteArray returns null for non-image data.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        Bitmap bitMap = null;
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            bitMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            mCurBitMapData = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitMap;
    }

    /**
     * A null array throws inside the try and yields null, leaving mCurBitMapByteData as it was.
     */
    public static Bitmap byteToBitMap(byte[] bytes) {
        Bitmap bitMap = null;
        try {
            bitMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Reached whenever no exception is thrown, even if the bitmap is null; clearing the
            // pending bytes stops onResume from replaying this save.
            mCurBitMapByteData = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitMap;
    }

    /**
     * Reports 0 when saved or when an image with display name name + ".jpg" already exists, and 1
     * on a null activity or a failed write; the listener is dropped after reporting.
     */
    public static void saveImageToGallery(Activity context, String name, byte[] bitmapData, OnStorageListener listener) {
        mCurListener = listener;

        if (null == context) {
            if (null != mCurListener) {
                mCurListener.onStorageResult(1);
                mCurListener = null;
            }
            return;
        }
        // Below API 29 a write to shared storage needs WRITE_EXTERNAL_STORAGE; without it the
        // request is stashed, nothing is reported now, and checkStoragePermissionResult or
        // onResume finishes it later.
        if (Build.VERSION.SDK_INT < 29) {
            boolean hasP1 = Tools.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!hasP1) {
                getPermission(context);
                mCurBitMapByteData = bitmapData;
                mCurName = name;
                mCurActivity = context;
                return;
            }
        }
        // For name "photo" this looks up display name "photo.jpg" and, if found, skips writing a
        // duplicate.
        boolean isExist = isImageExist(name + ".jpg", context);
        if (isExist) {
            if (null != mCurListener) {
                mCurListener.onStorageResult(0);
                mCurListener = null;
            }
            return;
        }

        boolean ret = saveImage(context, name, bitmapData);

        int result = ret ? 0 : 1;

        if (null != mCurListener) {
            mCurListener.onStorageResult(result);
            mCurListener = null;
        }
    }

    /**
     * 保存图片
     */
    public static void saveImageToGallery(Activity context, byte[] bitmapData, OnStorageListener listener) {
        // Like the named overload, this one checks WRITE_EXTERNAL_STORAGE only below API 29,
        // and the file name is the current time in milliseconds.
        mCurListener = listener;

        if (null == context) {
            if (null != mCurListener) {
                mCurListener.onStorageResult(1);
                mCurListener = null;
            }
            return;
        }
        boolean hasP1 = Build.VERSION.SDK_INT >= 29 || Tools.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasP1) {
            getPermission(context);
            mCurBitMapByteData = bitmapData;
            // A null name makes a replay choose this unnamed overload again.
            mCurName = null;
            mCurActivity = context;
        } else {
            boolean ret = saveImage(context, bitmapData);
            int result = ret ? 0 : 1;
            if (null != mCurListener) {
                mCurListener.onStorageResult(result);
                mCurListener = null;
            }
        }
    }

    /**
     * 保存视频
     *
     * @param path     视频路径
     * @param context  上下文
     */
    public static void saveVideoToGallery(String path, Activity context, OnStorageListener listener) {
        // Stored before the permission check so the getPermission fallback at the end can be
        // replayed with the same path and listener.
        mCurListener = listener;
        mVideoPath = path;
        mCurActivity = context;
        if (null != context) {
            if (Build.VERSION.SDK_INT >= 29 || Tools.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Unlike the image methods, this method reports 1 for a saved video and 0 for a
                // failure or an empty path.
                if (null == mVideoPath || mVideoPath == "") {
                    if (null != mCurListener) {
                        mCurListener.onStorageResult(0);
                    }
                    mVideoPath = null;
                    mCurListener = null;
                    mCurActivity = null;
                    return;
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    // The app_name string, looked up by resource name, becomes the subfolder under
                    // Movies.
                    String app_name = context.getResources().getString(ResourcesHelper.getStringId(context, "app_name"));
                    ContentResolver contentResolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    // 设置文件名
                    values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, System.currentTimeMillis() + ".mp4");
                    // 设置mime类型
                    values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
                    // app名创建
                    values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + app_name);
                    // 往ContentProvider添加数据
                    Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    // Stays false if the source file is missing, the output stream is null, or a
                    // read or write fails.
                    boolean result = false;
                    try {
                        OutputStream outputStream = contentResolver.openOutputStream(Objects.requireNonNull(uri));
                        FileInputStream fileInputStream = new FileInputStream(mVideoPath);
                        if (null != outputStream) {
                            // Copies in 1 KB chunks until read returns -1 at end of file.
                            byte[] b = new byte[1024];
                            int read;
                            while ((read = fileInputStream.read(b)) != -1) {
                                outputStream.write(b, 0, read);
                            }
                            fileInputStream.close();
                            outputStream.close();
                            result = true;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != uri && uri.getPath() != "" && result) {
                        mCurListener.onStorageResult(1);
                        mCurListener = null;
                    } else {
                        mCurListener.onStorageResult(0);
                        mCurListener = null;
                    }
                    mVideoPath = null;
                    return;
                } else {
                    // Below API 29 the video is copied to the external storage root under
                    // <app_name>/<millis>.mp4, not into Movies.
                    File tempFile = new File(mVideoPath);
                    if (tempFile.exists()) {
                        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        String picPath = storagePath + File.separator + context.getResources().getString(ResourcesHelper.getStringId(context, "app_name")) + File.separator;
                        File folder = new File(picPath);
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        long time = System.currentTimeMillis();
                        File vPath = new File(picPath + time + ".mp4");
                        boolean result = Tools.copyFile(mVideoPath, picPath + time + ".mp4");
                        if (result) {
                            // Success is reported from the scan callback, so the listener hears 1
                            // only after MediaScannerConnection has finished with the file.
                            OnScannerListener scannerListener = result1 -> {
                                mCurListener.onStorageResult(1);
                                mCurListener = null;
                            };
                            scanFile(vPath, context, scannerListener);
                        } else {
                            mCurListener.onStorageResult(0);
                            mCurListener = null;
                        }
                    } else {
                        mCurListener.onStorageResult(0);
                        mCurListener = null;
                    }
                    mVideoPath = null;
                    return;
                }
            }
        }
        // Reached when the permission is missing below API 29, or with a null activity, in which
        // case nothing is reported; the stored state is replayed after a grant.
        if (null != context) {
            getPermission(context);
        }
    }

    /**
     * The callback always reports 1, whether or not the scanner returned a Uri.
     */
    public static void scanFile(File imageFile, Context context, OnScannerListener listener) {
        MediaScannerConnection.scanFile(context,
                new String[]{imageFile.getAbsolutePath()},
                null,
                (path, uri) -> listener.onScanResult(1));
    }

    /**
     * 保存 Bitmap
     */
    private static boolean saveImage(Activity context, byte[] bitmapData) {
        // An IOException from opening, writing or closing the stream becomes false; other
        // exceptions reach the caller.
        boolean ret = false;
        try {
            Bitmap bitmap = byteToBitMap(bitmapData);
            ret = saveImage(context, bitmap, System.currentTimeMillis() + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean saveImage(Activity context, String name, byte[] bitmapData) {
        boolean ret = false;
        try {
            Bitmap bitmap = byteToBitMap(bitmapData);
            ret = saveImage(context, bitmap, name + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The name already carries its ".jpg": it is the display name on API 29+ and the file name
     * below 29.
     */
    private static boolean saveImage(Activity context, Bitmap image, @NonNull String name) throws IOException {
        // A null bitmap means byteToBitMap could not decode the bytes.
        if (null == image) {
            return false;
        }
        OutputStream fos;
        boolean fileExist = true;
        String app_name = context.getResources().getString(ResourcesHelper.getStringId(context, "app_name"));
        // On API 29+ the row is inserted under Pictures/<app_name> and fileExist stays true, so
        // success means the JPEG was written and the stream closed without an IOException.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + app_name);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
        } else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString() + File.separator + app_name;

            File file = new File(imagesDir);

            // Creates Pictures/<app_name> one level deep; if that fails the save returns false
            // before anything is written.
            if (!file.exists()) {
                boolean mkdir = file.mkdir();
                if (!mkdir) {
                    return false;
                }
            }
            File imageFile = new File(imagesDir, name);
            fos = new FileOutputStream(imageFile);
            Uri contentUri = Uri.fromFile(imageFile);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            context.getApplicationContext().sendBroadcast(mediaScanIntent.setData(contentUri));
            // The file exists as soon as FileOutputStream has opened it, so this is true whenever
            // opening succeeded.
            fileExist = imageFile.exists();
        }

        // Quality 100 is the highest JPEG setting; the method's result comes from fileExist, not
        // from compress.
        image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        Objects.requireNonNull(fos).close();
        return fileExist;
    }

    /**
     * Request code 9111 is what onRequestPermissionsResult matches; the answer arrives later
     * through the activity's permission callback.
     */
    public static void getPermission(Activity mContext) {
        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9111);
    }

    /**
     * 1 replays the pending save: null bytes mean a video, a stored name means the named image
     * overload, otherwise the timestamp-named one; any other value, such as -1 on denial, goes
     * straight to the listener.
     */
    public static void checkStoragePermissionResult(int result) {
        if (result == 1) {
            if (null == mCurBitMapByteData) {
                saveVideoToGallery(mVideoPath, mCurActivity, mCurListener);
            } else if (null != mCurName) {
                saveImageToGallery(mCurActivity, mCurName, mCurBitMapByteData, mCurListener);
            } else {
                saveImageToGallery(mCurActivity, mCurBitMapByteData, mCurListener);
            }
        } else {
            if (null != mCurListener) {
                mCurListener.onStorageResult(result);
            }
        }
    }

    /**
     * The host activity must forward its callback here; the same 1 or -1 is also passed to
     * ShareCenter, so both handle request code 9111.
     */
    public static void onRequestPermissionsResult(Activity mContext, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (null == mContext) {
            return;
        }
        if (requestCode == 9111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StorageCenter.checkStoragePermissionResult(1);
                ShareCenter.checkStoragePermissionResult(1);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (mIsTriggerDenied) {
                    // Post-increment: the first pass compares 0 > 0 and leaves the flag unset, and
                    // every later pass sets mIsTriggerGoToSetting.
                    if (mTriggerShowCount++ > 0) {
                        mIsTriggerGoToSetting = true;
                        StorageCenter.checkStoragePermissionResult(-1);
                        ShareCenter.checkStoragePermissionResult(-1);
                    } else {
                        StorageCenter.checkStoragePermissionResult(-1);
                        ShareCenter.checkStoragePermissionResult(-1);
                    }
                } else {
                    // With no earlier ordinary denial, a rationale-free denial sets the settings
                    // flag at once.
                    mIsTriggerGoToSetting = true;
                    StorageCenter.checkStoragePermissionResult(-1);
                    ShareCenter.checkStoragePermissionResult(-1);
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                StorageCenter.checkStoragePermissionResult(-1);
                ShareCenter.checkStoragePermissionResult(-1);
                // Remembered so the next rationale-free denial is counted through
                // mTriggerShowCount instead of setting the flag at once.
                StorageCenter.mIsTriggerDenied = true;
            }
        }
    }

    public static boolean isTriggerGoToSetting() {
        return mIsTriggerGoToSetting;
    }

    /**
     * Opens this app's details page in system settings, identified by a package: URI, with
     * FLAG_ACTIVITY_NEW_TASK added.
     */
    public static void OpenProjectSettings(Activity mContext) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivityForResult(intent, 0);
    }

    /**
     * Opens the device's internal storage settings rather than the app page.
     */
    public static void OpenStorageSettings(Activity mContext) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        mContext.startActivityForResult(intent, 0);
    }

    /**
     * Replays a stashed save when the permission was granted outside the dialog, such as in
     * settings; it needs a pending listener, and image bytes take priority over a video path.
     */
    public static void onResume(Activity context) {
        if (null == context) {
            return;
        }
        if (null != mCurListener) {
            if (Tools.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (null != mCurBitMapByteData && mCurBitMapByteData.length > 0) {
                    LogCenter.eTest("恢复图片存储逻辑");
                    if (null != mCurName) {
                        saveImageToGallery(context, mCurName, mCurBitMapByteData, mCurListener);
                    } else {
                        saveImageToGallery(context, mCurBitMapByteData, mCurListener);
                    }
                } else if (!TextUtils.isEmpty(mVideoPath)) {
                    LogCenter.eTest("恢复视频存储逻辑");
                    saveVideoToGallery(mVideoPath, context, mCurListener);
                }
            }
        }
    }


    /**
     * 根据文件名称判断图片是否存在
     */
    public static boolean isImageExist(String filePath, Context context) {
        // Matches by DISPLAY_NAME alone, so an image with that name in any folder counts as
        // existing.
        boolean exist = false;
        String[] projection = {MediaStore.Images.Media.DATA};
        ContentResolver resolver = context.getContentResolver();
        String[] selection_args = new String[]{filePath};
        String where = MediaStore.Images.Media.DISPLAY_NAME + "=?";
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selection_args, null);
        if (null != cursor && cursor.moveToFirst()) {
            exist = true;
        }
        if (exist) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }
}
