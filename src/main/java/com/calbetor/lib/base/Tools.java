/*
 * Static helpers that the older ad layer calls for device, display, package and manifest facts,
 * plus a user id kept in the "user" preferences file. Most lookups swallow failures and return "",
 * 0, null or false instead of throwing, so callers test for those values rather than catch. The
 * only shared state is advertisingId, which the background thread of requestAdvertisingId writes
 * and which its listener, or any caller, reads back.
 */
package com.calbetor.lib.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

import java.net.NetworkInterface;

/**
 * Device, app and config helpers of the older ad layer.
 */
public class Tools {
    /**
     * Holds the last advertising id found and keeps its old value when a lookup fails, so it stays
     * "" until one succeeds.
     */
    public static String advertisingId = "";

    /** Width and height of the window in pixels. */
    public static class WindowSize {
        public final int width;
        public final int height;

        WindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * True when the class can be loaded; Throwable is caught, so a missing class and a failing
     * static initializer both give false.
     */
    public static boolean canGetClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static WindowSize getWindowSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new WindowSize(dm.widthPixels, dm.heightPixels);
    }

    public static boolean isPortrait(Context context) {
        // Anything but landscape counts as portrait, including an undefined orientation.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A server address from the manifest's meta-data (as the app ships it, encoded); "" when absent.
     */
    public static String getConfigUrl(Context context, String key) {
        Object value = getMetaData(context, key);
        // A non-string meta-data value comes back as its String.valueOf text.
        return value == null ? "" : String.valueOf(value);
    }

    public static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data at all; a lookup error also
            // gives null.
            return ai.metaData == null ? null : ai.metaData.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void gotoUrl(Context context, String url) {
        // A null context or an empty url does nothing, and a url no app can open is dropped by the
        // catch below.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-activity context, such as the application, start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean inProcess(Context context, String processName) {
        // Compares against the current process's name; the context is not used, and
        // Application.getProcessName needs API 28.
        return processName != null && processName.equals(Application.getProcessName());
    }

    public static String getDeviceId(Context context) {
        // Settings.Secure.getString may return null, which becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMacAddress() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            // No wlan0 interface, or no readable hardware address, gives "".
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02x on a byte prints its unsigned value, so -1 becomes "ff"; the bytes 0x02 and
                // 0xAB give "02:ab".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGameVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns the versionName text, not the numeric code; "" when it can't be read.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getGameBuildCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode joins the major and minor version codes into one long and needs API
        // 28; the result is 0 when the package info can't be read.
        return info == null ? 0 : info.getLongVersionCode();
    }

    /** Version of this plug-in, from the manifest's meta-data "plugin_version". */
    public static String getPluginVersion(Context context) {
        Object value = getMetaData(context, "plugin_version");
        return value == null ? "" : String.valueOf(value);
    }

    public static int getPluginVersionCode(Context context) {
        Object value = getMetaData(context, "plugin_version_code");
        // Only a meta-data value stored as an integer counts; a value stored as text gives 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static String getUserId(Context context) {
        // getUserId and setUserId share the "user" preferences file and the "UserId" key; the
        // result is "" before any id is set.
        return new SharedPreferencesUtils(context, "user").get("UserId", "");
    }

    public static void setUserId(Activity context, String userId) {
        new SharedPreferencesUtils(context, "user").put("UserId", userId).apply();
    }

    /**
     * Looks the advertising id up off the main thread and hands it to the listener ("" when unknown).
     */
    public static void requestAdvertisingId(final Context context, final OnCallBackListener listener) {
        // A separate thread is used because AdvertisingIdClient.getAdvertisingIdInfo blocks and
        // may not be called on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info != null && info.getId() != null) {
                        // A null id or an exception leaves the last known id in place.
                        advertisingId = info.getId();
                    }
                } catch (Exception ignored) {
                }
                // The listener runs on this background thread, not the caller's, and is called
                // even when the lookup failed.
                if (listener != null) {
                    listener.onCallBack(advertisingId);
                }
            }
        }).start();
    }

    /**
     * Null when the package manager can't return this app's info; both version getters turn that
     * into "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
