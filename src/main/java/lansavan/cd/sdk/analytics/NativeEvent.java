package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Which of the apps named in the string arrays "native_event_packages" and "native_event_hc_packages"
 * are installed on this device. The lists ship empty: the project does not hold them.
 */
public class NativeEvent {

    /**
     * The installed packages of "native_event_packages", comma-separated; "" when none.
     */
    public String getEnemyInstallEventContent(Activity activity) {
        StringBuilder content = new StringBuilder();
        for (String pkg : packages(activity, "native_event_packages")) {
            if (isInstalled(activity, pkg)) {
                // Commas go only between entries, for example "a.b,c.d", with no trailing comma.
                if (content.length() > 0) {
                    content.append(',');
                }
                content.append(pkg);
            }
        }
        return content.toString();
    }

    /**
     * Stops at the first installed package found.
     */
    public static boolean isHCExist(Activity activity) {
        for (String pkg : packages(activity, "native_event_hc_packages")) {
            if (isInstalled(activity, pkg)) {
                return true;
            }
        }
        return false;
    }

    private static String[] packages(Activity activity, String arrayName) {
        if (activity == null) {
            return new String[0];
        }
        // Looked up by name at run time. A build without the array gets id 0 and an empty list.
        int id = activity.getResources().getIdentifier(arrayName, "array", activity.getPackageName());
        return id == 0 ? new String[0] : activity.getResources().getStringArray(id);
    }

    private static boolean isInstalled(Activity activity, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // Flags 0 only ask whether the package is known. NameNotFoundException means the
            // package is not installed or not visible to this app.
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
