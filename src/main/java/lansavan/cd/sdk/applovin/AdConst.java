package lansavan.cd.sdk.applovin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The MAX ad unit ids and the instant-load flag of the local ad config that the game hands over
 * with SetAdLocalConfig, read back at the next start (nothing reads its other values).
 */
public class AdConst {
    // Placeholders, like the APS slot ids in the proxies: the real ids come with a release build.
    private static final String NORMAL_BANNER_ID = "YOUR_MAX_BANNER_AD_UNIT_ID";
    private static final String NORMAL_IV_ID = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
    private static final String NORMAL_RV_ID = "YOUR_MAX_REWARDED_AD_UNIT_ID";

    /**
     * The app's own private preferences file.
     */
    private static final String PREFS = "applovin_local_config";

    /**
     * When set, ads start loading as soon as MAX is initialised, without waiting for StartAdLogic.
     */
    public static boolean IsInstantLoad = false;

    public static String getNormalBannerID() {
        return NORMAL_BANNER_ID;
    }

    public static String getNormalIVID() {
        return NORMAL_IV_ID;
    }

    public static String getNormalRVID() {
        return NORMAL_RV_ID;
    }

    /**
     * Only the stored flag changes. The running IsInstantLoad is untouched until the next
     * LoadLocalConfig.
     */
    public static void SaveLocalConfig(Context context, boolean isInstantLoad) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("isInstantLoad", isInstantLoad)
                .apply();
    }

    /**
     * Must run before MAX's init callback to affect this start. A missing key reads as false.
     */
    public static void LoadLocalConfig(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        IsInstantLoad = prefs.getBoolean("isInstantLoad", false);
    }
}
