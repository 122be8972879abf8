/*
 * configure ignores the activity and options and only records the zone ids; requestInterstitial
 * makes no network request and decides fill locally through StandInAds inside its posted callback.
 */
package com.adcolony.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.ads.StandInAds;

/** Plain stand-in for the AdColony SDK (not served): only the members the project calls. */
public class AdColony {
    private static final Set<String> zones = ConcurrentHashMap.newKeySet();
    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty()) return false;
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    /** Only zones named to configure can fill. */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        StandInAds.post(() -> {
            if (zones.contains(zoneId) && StandInAds.fills(zoneId)) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }
}
