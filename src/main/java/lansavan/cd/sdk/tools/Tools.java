/*
 * Static helpers for device facts (font scale, screen size, debug flag, locale country, app
 * version), permission and file checks, a JSON-to-Bundle conversion and an asynchronous
 * advertising id lookup.
 */
package lansavan.cd.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;

import coloring.color.number.happy.paint.art.drawing.puzzle.BuildConfig;
import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.log.LogCenter;

/**
 * The bridge's helpers; the ones both ad layers use (canGetClass, versions, user id) come from the
 * older layer's Tools.
 */
public class Tools extends com.calbetor.lib.base.Tools {
    /**
     * Compares fontScale with exactly 1.0: 1.15 gives FONT_LARGE, 0.85 gives FONT_SMALL, and only
     * 1.0 gives FONT_NORMAL.
     */
    public static NormalDefine.GameFontSize getFontSize(Activity activity) {
        float scale = activity.getResources().getConfiguration().fontScale;
        if (scale > 1.0f) {
            return NormalDefine.GameFontSize.FONT_LARGE;
        } else if (scale < 1.0f) {
            return NormalDefine.GameFontSize.FONT_SMALL;
        }
        return NormalDefine.GameFontSize.FONT_NORMAL;
    }

    /**
     * A flat JSON object becomes a Bundle (strings, numbers and booleans keep their type, anything
     * else goes in as its text). Empty or unparsable input gives null.
     */
    public static Bundle jsonString2Bundle(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            Bundle bundle = new Bundle();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // org.json gives whole numbers as Integer when they fit and as Long otherwise, so
                // {"a":3,"b":5000000000,"c":1.5,"d":[1]} puts int 3, long 5000000000, double 1.5
                // and the string "[1]". A JSON null becomes the string "null".
                Object value = json.get(key);
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            return bundle;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isTablet(Activity activity) {
        // The size bits rise from small to xlarge, so >= LARGE counts both large and xlarge
        // screens as tablets.
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads the installed app's debuggable flag at run time, while the overload below returns the
     * build's compile-time BuildConfig.DEBUG.
     */
    public static boolean isApkInDebug(Activity activity) {
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isApkInDebug() {
        return BuildConfig.DEBUG;
    }

    /**
     * Reads the advertising id off the main thread and answers on the main thread, with "" when it
     * can't be had.
     */
    public static void requestAdvertisingId(final Context context, final OnCallBackListener listener) {
        // Starts a new thread on each call, because getAdvertisingIdInfo blocks and Play services
        // rejects calls from the main thread.
        new Thread(() -> {
            String id = "";
            try {
                id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                LogCenter.e("advertising id failed: " + e);
            }
            // Any failure or a null id reaches the listener as "". The listener must be non-null,
            // since it is called unchecked on the main looper.
            final String result = id == null ? "" : id;
            new Handler(Looper.getMainLooper()).post(() -> listener.onCallBack(result));
        }).start();
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSysCountry() {
        // Gives the country of the default locale, or "" when the locale names none.
        return Locale.getDefault().getCountry();
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isFileExist(String path) {
        // A null or empty path gives false without touching the file system, and a directory that
        // exists also gives true.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        // Try-with-resources closes both streams whatever happens. An existing destination is
        // overwritten, and a missing source or destination directory fails as
        // FileNotFoundException, which returns false.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
            byte[] b = new byte[1024];
            int read;
            while ((read = in.read(b)) != -1) {
                // Writes only the bytes read, so a 2500-byte file goes out as 1024, 1024 and 452.
                out.write(b, 0, read);
            }
            return true;
        } catch (IOException e) {
            LogCenter.e("copyFile failed: " + e);
            return false;
        }
    }
}
