package com.google.ana;

import android.content.Context;

import com.calbetor.lib.base.Tools;
import com.plugin.analytics.ThinkingData;

import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

/**
 * Fills the common fields of ThinkingData's events: language, package, versions, and the days since
 * the first start (retention) and the days played, both kept in the "w" preferences.
 */
public class ThinkingDataSetupTask implements Runnable {
    private final Context activity;

    public ThinkingDataSetupTask(Context activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ThinkingData.language = ThinkingData.getSysLanguage();
        ThinkingData.packageName = activity.getPackageName();
        ThinkingData.pluginVersion = Tools.getPluginVersion(activity);
        ThinkingData.sdkCode = Tools.getPluginVersionCode(activity);
        ThinkingData.appCode = (int) Tools.getGameBuildCode(activity);

        // Days since the Unix epoch in UTC, so the day changes at UTC midnight. For example,
        // 86,400,000 ms is day 1.
        long today = System.currentTimeMillis() / 86400000L;
        SharedPreferencesUtils spu = new SharedPreferencesUtils(activity, "w");
        long firstDay = spu.get("firstDay", today);
        long lastDay = spu.get("lastDay", -1L);
        int playDay = spu.get("playDay", 0);
        // One play day is counted per distinct UTC day the task runs. A second run on the same day
        // leaves playDay as it is. On the very first run lastDay is -1, so that run counts.
        if (lastDay != today) {
            playDay++;
        }
        // firstDay is written back every time, so its default (today) becomes fixed on the first
        // run.
        spu.put("firstDay", firstDay).put("lastDay", today).put("playDay", playDay).apply();
        ThinkingData.retentionDay = (int) (today - firstDay);
        ThinkingData.playDay = playDay;
    }
}
