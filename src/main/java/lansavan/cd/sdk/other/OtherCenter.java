/*
 * Gathers device and app queries and OS actions for the game, most of them thin wrappers around
 * Android services or the Tools, StorageCenter and IntentCenter helpers. Launch details are read
 * from the IntentCenter passed in, not kept here. SavePicture with a size draws the window's root
 * view into a bitmap and passes JPEG bytes to the named gallery save, and every gallery save
 * answers Unity asynchronously through sendSaveResult. The only state held is the AppsFlyer buffer
 * string and a sent flag, both set by callers.
 */
package lansavan.cd.sdk.other;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.security.MessageDigest;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.storage.StorageQueryUtil;
import lansavan.cd.sdk.tools.Tools;
import lansavan.cd.sdk.vibrator.VibratorCenter;

/**
 * Device and app information and the OS actions the game asks for, plus the AppsFlyer data buffer.
 * Gallery saves go through StorageCenter; their results reach Unity as OnSavePictureResult ("0" saved,
 * "1" failed) and OnSaveVideoResult ("1" saved, "0" failed).
 */
public class OtherCenter {
    /**
     * Last AppsFlyer data string saved by a caller; "" until one is saved.
     */
    private String mAppsflyerBuffer = "";
    private boolean mIsAppsflyerDataSend = false;

    public String getAppsflyerBuffer() {
        return mAppsflyerBuffer;
    }

    public void saveAppsflyerBuffer(String buffer) {
        mAppsflyerBuffer = buffer;
    }

    public void SetAppsflyerDataSend(boolean isSend) {
        mIsAppsflyerDataSend = isSend;
    }

    public long GetDeviceTotalBytes(Activity activity) {
        return StorageQueryUtil.queryWithStorageManager(activity);
    }

    /**
     * These launch getters only read what IntentCenter recorded when it parsed an intent.
     */
    public int GetEnterType(IntentCenter intentCenter) {
        return intentCenter.getLaunchType();
    }

    public String GetEnterArgs(IntentCenter intentCenter) {
        return intentCenter.getLaunchArgs();
    }

    public String GetFbBuffer(IntentCenter intentCenter) {
        return intentCenter.getFbReceiveBuffer();
    }

    public String GetDetailInfoFromFacebook(IntentCenter intentCenter) {
        return intentCenter.getFbDetailInfo();
    }

    /**
     * Prefers the data URI of the activity's current intent, which can differ from the one
     * IntentCenter parsed, and falls back to the link IntentCenter stored.
     */
    public String getDeepLinkInfo(Activity activity, IntentCenter intentCenter) {
        Uri data = activity.getIntent() != null ? activity.getIntent().getData() : null;
        return data != null ? data.toString() : intentCenter.getDeepLink();
    }

    public boolean WriteFile(String path, String msg) {
        try {
            File file = new File(path);
            // Parent directories are created first so a path into a missing folder can still be
            // written; if they cannot be made, the FileWriter throws and the method returns false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // FileWriter replaces any existing content and uses the platform default charset.
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(msg);
            }
            return true;
        } catch (Exception e) {
            LogCenter.e("WriteFile failed: " + e);
            return false;
        }
    }

    /**
     * The capture itself happens in SavePicture(activity, name, width, height).
     */
    public void BeginSavePicture() {
        LogCenter.eTest("begin save picture");
    }

    /**
     * Saves what the game shows, scaled to width x height.
     */
    public void SavePicture(Activity activity, String name, int width, int height) {
        View view = activity.getWindow().getDecorView();
        // createBitmap throws on a zero size, and a view that is not yet laid out would make the
        // scale below infinite, so both cases report failure (1) at once.
        if (width <= 0 || height <= 0 || view.getWidth() <= 0 || view.getHeight() <= 0) {
            sendSaveResult("OnSavePictureResult", 1);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scales so the whole view fills the target; e.g. a 1080x1920 view into 540x960 gives
        // factors 0.5 and 0.5, while unequal factors stretch the image.
        canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
        view.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss lowest; the bytes go to the named overload below.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        SavePicture(activity, name, out.toByteArray());
    }

    public void SavePicture(Activity activity, byte[] data) {
        // Result codes come from StorageCenter and are forwarded to Unity unchanged.
        StorageCenter.saveImageToGallery(activity, data, result -> sendSaveResult("OnSavePictureResult", result));
    }

    public void SavePicture(Activity activity, String name, byte[] data) {
        StorageCenter.saveImageToGallery(activity, name, data, result -> sendSaveResult("OnSavePictureResult", result));
    }

    public void SaveVideo(Activity activity, String path) {
        StorageCenter.saveVideoToGallery(path, activity, result -> sendSaveResult("OnSaveVideoResult", result));
    }

    /**
     * Sends the numeric result to Unity as a decimal string under the given method name.
     */
    private static void sendSaveResult(String func, int result) {
        SDKManager.getInstance().send2Unity(func, String.valueOf(result));
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; read permission is not queried.
     */
    public boolean CheckStoragePermission(Activity activity) {
        return Tools.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void ApplyStoragePermission(Activity activity) {
        StorageCenter.getPermission(activity);
    }

    public boolean SetWallPaper(Activity activity, String path) {
        // decodeFile gives null for a missing or undecodable file, which returns false before the
        // wallpaper is touched.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        try {
            // setBitmap can throw an IOException, or a SecurityException without the wallpaper
            // permission; both become false.
            WallpaperManager.getInstance(activity).setBitmap(bitmap);
            return true;
        } catch (Exception e) {
            LogCenter.e("SetWallPaper failed: " + e);
            return false;
        }
    }

    public void ShowSystemMsgWindow(final Activity activity, final String title, final String text) {
        // The dialog is built on the UI thread because callers may be on another thread; the null
        // listener makes OK simply dismiss it.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    public boolean IsInstallApp(Activity activity, String packageName) {
        // A null or empty name is rejected before querying the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 only test presence; from Android 11 a package outside the app's declared
            // visibility also reports false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when a hooking framework (Xposed, Substrate) is loaded or installed.
     */
    public boolean IsHook(Activity activity) {
        // Tools.canGetClass tests the frameworks' class names first, then the installed package
        // names are checked.
        if (Tools.canGetClass("de.robv.android.xposed.XposedBridge") || Tools.canGetClass("com.saurik.substrate.MS")) {
            return true;
        }
        return IsInstallApp(activity, "de.robv.android.xposed.installer") || IsInstallApp(activity, "com.saurik.substrate");
    }

    public void ForceExit() {
        // finishAffinity closes this task's activities before the process is ended.
        Activity activity = SDKManager.getInstance().getUnityActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
        // killProcess ends this process at once, so nothing after it runs.
        Process.killProcess(Process.myPid());
    }

    public int GetOSIntVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String GetOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String GetAppVersion(Activity activity) {
        return Tools.getAppVersionName(activity);
    }

    public long GetAppVersionCode(Activity activity) {
        return Tools.getGameBuildCode(activity);
    }

    /**
     * The Android SDK level the app targets.
     */
    public String GetSDKVersion(Activity activity) {
        return String.valueOf(activity.getApplicationInfo().targetSdkVersion);
    }

    /**
     * SHA-1 of the app's signing certificate in hex, "" when it can't be read.
     */
    public String GetSignature(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate is hashed, so an app with several signers reports just
            // one.
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two uppercase hex digits with no separators, e.g. bytes 0x0A,
                // 0xFF give "0AFF", so a SHA-1 digest yields 40 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void SendAndroidEMail(Activity activity, String address, String title, String text) {
        // The mailto URI limits the handlers to email apps; with none installed, startActivity
        // only logs.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(activity, intent);
    }

    /**
     * Opens the game's store page in the Play Store, or in the browser without it.
     */
    public void TurnToRate(Activity activity) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (!startActivity(activity, market)) {
            OpenUrl(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        }
    }

    public void OpenUrl(Activity activity, String url) {
        startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Returns false instead of throwing when no activity handles the intent, so callers can fall
     * back.
     */
    private static boolean startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogCenter.e("no app for " + intent);
            return false;
        }
    }

    public void vibrator(Activity activity, VibratorCenter vibratorCenter, int time) {
        vibratorCenter.vibrate(activity, time);
    }

    public long GetFreeStorageSpace() {
        // Bytes free to the app on the data partition, not on external storage.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public long GetFreeMemorySpace(Activity activity) {
        // availMem is the memory available to the whole system, in bytes, not this app's share.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * External storage when it is mounted, else the app data directory.
     */
    public String GetAvailablePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return Environment.getDataDirectory().getAbsolutePath();
    }

    public boolean isLowDevice(Activity activity) {
        // Reports the system's low-RAM flag, not the memory free right now.
        return ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    /**
     * The signed-in user's id kept by Tools.setUserId, "" before any sign-in.
     */
    public String GetUserId(Activity activity) {
        return Tools.getUserId(activity);
    }

    public void Log(String msg) {
        // Logs Unity's text at info level under the tag "Unity" instead of the bridge's own tag.
        LogCenter.i("Unity", msg);
    }

    public int GetPXByDP(Activity activity, int dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncation; e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The Play Store install referrer (who recommended the game), as the analytics start kept it.
     */
    public String GetRecomentdation(Activity activity) {
        // Reads the "install_reference" key of the "analysis" preferences, "" until it has been
        // stored.
        return new SharedPreferencesUtils(activity, "analysis").get("install_reference", "");
    }

    public boolean GetPushState(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // areNotificationsEnabled only exists from Android 7.0 (API 24), so older systems count as
        // enabled and the short-circuit never calls it there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager.areNotificationsEnabled();
    }
}
