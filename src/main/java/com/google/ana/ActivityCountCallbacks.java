package com.google.ana;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.plugin.analytics.AnalyticsControl;

/**
 * Counts started activities; when the last one stops, the session is reported as closed. A new
 * screen starts before the old one stops, so moving between screens closes nothing.
 */
public class ActivityCountCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AnalyticsControl.resumeActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AnalyticsControl.resumeActivityCount--;
        if (AnalyticsControl.resumeActivityCount <= 0) {
            AnalyticsControl.resumeActivityCount = 0;
            AnalyticsControl.sendCloseSessionEvent();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
