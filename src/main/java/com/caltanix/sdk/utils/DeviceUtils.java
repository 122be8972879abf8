/*
 * Reads device and app facts from Android APIs and computes lower-case hex digests. Several
 * readers return an empty string rather than throwing or returning null when a lookup fails. The
 * signing-certificate digests hash only the first signature of the app's package. When there is
 * none, or the lookup fails, they hash an empty byte array, which still yields a digest, not an
 * empty string.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

/** Device and app facts, and the digests the SDK signs with. */
public class DeviceUtils {

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null here; callers get an empty string instead.
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        // Manufacturer and model are joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getGameVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNotificationEnabled(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notification service counts as notifications disabled.
        return manager != null && manager.areNotificationsEnabled();
    }

    /** Signature of the RUM and BI uploads: md5 of tag, timestamp and key. */
    public static String makeSignature(String tag, String ts, String key) {
        // Plain concatenation with no separators, so tag, timestamp and key must be given in this
        // order for the signature to match.
        return md5(tag + ts + key);
    }

    public static String md5(String text) {
        return digest("MD5", text.getBytes(java.nio.charset.StandardCharsets.UTF_8), "");
    }

    public static String getSHA1Signature(Activity activity) {
        // Bytes are joined by colons, so the bytes 0x0a and 0xff give "0a:ff"; the MD5 signature
        // form uses no separator.
        return digest("SHA1", signingCert(activity), ":");
    }

    public static String getSHA256Signature(Activity activity) {
        return digest("SHA256", signingCert(activity), ":");
    }

    public static String getSignMd5Str(Activity activity) {
        return digest("MD5", signingCert(activity), "");
    }

    @SuppressWarnings("deprecation")
    private static byte[] signingCert(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // A package with no signatures, or a failed lookup, yields an empty array rather than
            // an exception.
            return signatures != null && signatures.length > 0 ? signatures[0].toByteArray() : new byte[0];
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** Lower-case hex of the digest, bytes joined by the separator. */
    static String digest(String algorithm, byte[] data, String separator) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // The separator goes only between bytes, never before the first one.
                if (sb.length() > 0) sb.append(separator);
                // Masking with 0xff stops negative bytes from sign-extending, so each byte becomes
                // exactly two digits; the byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unknown algorithm name ends here and yields an empty string.
            return "";
        }
    }
}
