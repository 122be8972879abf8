/*
 * Wraps the Activity runtime-permission calls. requestPermission asks for the whole list in one
 * system request, and the answer arrives later in the activity's onRequestPermissionsResult tagged
 * with REQUEST_JS_CODE, which the activity has to check for.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

/** Runtime permissions. Results of requestPermission come back with REQUEST_JS_CODE. */
public class PermissionUtil {
    public static final int REQUEST_JS_CODE = 0x4A53;

    public interface OnRequestPermissionListener {
        /** Permission name to PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
        void onRequestPermissionResult(HashMap<String, Integer> results);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermission(Activity activity, List<String> permissions) {
        // Activity.requestPermissions exists from API 23 and returns at once; the results are
        // delivered asynchronously.
        activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_JS_CODE);
    }
}
