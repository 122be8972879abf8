package com.google.ana;

import com.plugin.analytics.AnalyticsControl;

import lansavan.cd.sdk.base.OnCallBackListener;

/**
 * Each timer tick while an activity is in front adds one to the session time.
 */
public class AnalyticsTimerTask implements OnCallBackListener {
    @Override
    public void onCallBack(String where) {
        // Ticks while no activity is resumed add nothing, so time in the background isn't counted.
        if (AnalyticsControl.resumeActivityCount > 0) {
            AnalyticsControl.mSessionTime++;
        }
    }
}
