package com.evreNix.utils;

import android.app.Activity;

import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

/**
 * What the ad layer keeps between runs: play time (timer ticks), whether the user counts as a past
 * user, and the admob load history of UserValueUtils.
 */
public class AdStorage {
    public static int userPlayingTime;
    public static boolean pastUser;
    /**
     * Starts empty, not null, until readStorage runs.
     */
    public static String mAdmobAdLoadData = "";

    private static final String FILE = "AdStorage";

    public static void readStorage(Activity activity) {
        // With no activity nothing is read and the fields keep their current values.
        if (activity == null) {
            return;
        }
        SharedPreferencesUtils spu = new SharedPreferencesUtils(activity, FILE);
        userPlayingTime = spu.get("userPlayingTime", 0);
        pastUser = spu.get("pastUser", false);
        mAdmobAdLoadData = spu.get("admobAdLoadData", "");
    }

    /**
     * The three fields are written in one edit.
     */
    public static void writeStorage(Activity activity) {
        if (activity == null) {
            return;
        }
        new SharedPreferencesUtils(activity, FILE).put("userPlayingTime", userPlayingTime)
                .put("pastUser", pastUser).put("admobAdLoadData", mAdmobAdLoadData).apply();
    }
}
