/*
 * Changes the launcher icon by enabling one numbered activity-alias and disabling the rest.
 * changeIcon first checks that the requested alias exists, then walks aliases from 0 upward until
 * one is missing, so aliases must be numbered without gaps; any alias past a gap is left
 * untouched.
 */
package lansavan.cd.sdk.dyicon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import lansavan.cd.sdk.log.LogCenter;

/**
 * Switches the launcher icon between the manifest's activity-aliases "<package>.IconAlias<index>"
 * (all open the player activity; alias 0 is the default icon). The chosen alias is enabled and the
 * others disabled.
 */
public class DynamicIconCenter {
    private static final String ALIAS_PREFIX = ".IconAlias";

    public boolean changeIcon(int index, Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String packageName = activity.getPackageName();
        ComponentName target = new ComponentName(packageName, packageName + ALIAS_PREFIX + index);
        if (!hasAlias(pm, target)) {
            LogCenter.eTest("no icon alias " + index);
            return false;
        }
        // The loop has no bound and ends at the first missing index; e.g. with aliases 0..2 and
        // index 1, alias 1 is enabled, 0 and 2 are disabled, and the loop stops at 3.
        for (int i = 0; ; i++) {
            ComponentName alias = new ComponentName(packageName, packageName + ALIAS_PREFIX + i);
            if (!hasAlias(pm, alias)) {
                break;
            }
            // DONT_KILL_APP keeps the running game alive while the components change state.
            pm.setComponentEnabledSetting(alias,
                    i == index ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
        return true;
    }

    private static boolean hasAlias(PackageManager pm, ComponentName alias) {
        try {
            // MATCH_DISABLED_COMPONENTS is needed so an alias disabled by an earlier switch still
            // counts as present.
            pm.getActivityInfo(alias, PackageManager.MATCH_DISABLED_COMPONENTS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
