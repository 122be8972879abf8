/*
 * Keeps the single Application instance reachable statically and tracks whether any activity of
 * the app is started, setting GameStartFlag and logging on the first start and on the last stop.
 * onCreate registers the lifecycle callbacks, then hands the application to ApplicationClassMap,
 * and only then publishes the instance, so getInstance returns null until that call has returned.
 */
package coloring.color.number.happy.paint.art.drawing.puzzle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import lansavan.cd.sdk.ApplicationClassMap;
import lansavan.cd.sdk.log.LogCenter;

/**
 * Application entry point. GameStartFlag is true while the game is in the foreground, from its
 * first started activity until its last one stops.
 */
public class LansaVanMultiCenter extends MultiDexApplication {
    private static LansaVanMultiCenter instance;

    /**
     * Number of activities between onActivityStarted and onActivityStopped. It is touched only by
     * the callbacks below, which Android delivers on the main thread.
     */
    private int mActivityNumber = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        ApplicationClassMap.onCreate(this);

        instance = this;
    }

    public static LansaVanMultiCenter getInstance() {
        return instance;
    }

    // Counts started activities to log when the app goes to foreground or background
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment compares the old value, so only the step from 0 to 1 counts as
            // entering the foreground. For example, a second activity starting while one is
            // already started moves the count from 1 to 2 without logging.
            if (mActivityNumber++ == 0) {
                GameStartFlag = true;
                LogCenter.eTest("app在前台");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement compares the new value, so only the stop that brings the count to 0
            // clears the flag. When one activity opens another, the new one starts before the old
            // one stops, so the count stays at 1 or more and no background event is logged.
            if (--mActivityNumber == 0) {
                GameStartFlag = false;
                LogCenter.eTest("app在后台");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPreResumed(Activity activity) {
        }

        @Override
        public void onActivityPrePaused(Activity activity) {

        }
    };

    public static boolean GameStartFlag = false;

}
