package lansavan.cd.sdk.log;

import android.util.Log;

/**
 * The native log relay of the bridge: every log line of the Java side goes through here.
 */
public class LogCenter {
    private static final String TAG = "LansaVan";

    // Verbose logs (dumps of cloud data and the like) are printed only while this is set.
    public static boolean isShow = false;

    /**
     * eTest always logs at error level, whatever isShow says.
     */
    public static void eTest(String msg) {
        eTest(TAG, msg);
    }

    public static void eTest(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
