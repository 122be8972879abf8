/*
 * Declares static ad-check fields: log tag, maximum ad time, AdState and activity.
 */
package lansavan.cd.sdk.checker;

import android.app.Activity;

public class AdChecker {
    public static final String TAG = "Unity_AdChecker";

    private static final float mMaxAdTime = 31f;
    private static AdState mAdState;
    private static Activity mUnityPlayerActivity;

}
