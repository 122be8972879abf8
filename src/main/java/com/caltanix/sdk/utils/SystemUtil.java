/*
 * Static helpers for device facts and file sharing. Most read system services through the context
 * held by ContextConstantUtils. They turn a missing service or a caught exception into false or an
 * empty string instead of an error. systemShare catches nothing, so its failures reach the caller.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import androidx.core.content.FileProvider;

import com.caltanix.sdk.ContextConstantUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** System facts: network, carrier, installed apps, time. */
public class SystemUtil {
    /** Whether the network is usable; true until a connectivity listener says otherwise. */
    public static boolean isNetWorkAvailable = true;

    /**
     * NetworkInfo and getActiveNetworkInfo are deprecated on newer Android levels. This check
     * reads the live connection and does not consult isNetWorkAvailable.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) ContextConstantUtils.getCurrentContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether a TCP connection to host:port opens within timeoutMs. */
    public static boolean checkDomainConnectivity(String host, int port, int timeoutMs) {
        // Try-with-resources closes the socket on both paths. Any failure, such as an unknown
        // host, a refused port, a timeout or a network call on the main thread, gives false. A
        // timeout of 0 waits without limit.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A system property (android.os.SystemProperties), or "" when unreadable. */
    public static String getAdbProperty(String key) {
        try {
            // SystemProperties is a hidden platform class, so its static get is reached by
            // reflection and invoked with a null receiver.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The time now, in seconds, as the upload queues stamp their items. */
    public static long getAppLiveTime() {
        // Integer division drops the milliseconds, so 1999 ms reads as 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static String getCarryName() {
        TelephonyManager manager = (TelephonyManager) ContextConstantUtils.getCurrentContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static String getWebAgent() {
        try {
            // Where the default WebView agent cannot be read, this falls back to the JVM's
            // http.agent property, or an empty string when that is unset.
            return WebSettings.getDefaultUserAgent(ContextConstantUtils.getCurrentContext());
        } catch (Exception e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static boolean isAppInstall(String packageName) {
        try {
            // getPackageInfo throws when the package is not found, and that exception becomes
            // false.
            ContextConstantUtils.getCurrentContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Offers the file to other apps through the system share sheet. */
    public static void systemShare(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        // The authority must match a FileProvider the app declares as its package name plus
        // ".fileprovider", and the file must lie under one of its configured paths, or
        // getUriForFile throws. The result is a content URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // NEW_TASK lets a context that is not an activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
