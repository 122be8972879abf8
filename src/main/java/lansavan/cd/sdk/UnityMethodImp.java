/*
 * Declares the activity lifecycle, memory, configuration, focus, activity-result and
 * permission-result callbacks that an implementation receives; onCreate is the only one handed the
 * Activity itself.
 */
package lansavan.cd.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface UnityMethodImp {
    void onCreate(Activity activity);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void onLowMemory();

    void onTrimMemory();

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
