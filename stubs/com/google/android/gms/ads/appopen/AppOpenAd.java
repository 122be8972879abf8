package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import standin.ads.StandInAds;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt):
 * an app-open ad loads on the main thread unless the unit has no fill (StandInAds); showing it once
 * shows and dismisses it.
 */
public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError error) {
        }
    }

    private boolean shown;

    public static void load(Context context, final String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        StandInAds.post(() -> {
            if (StandInAds.fills(adUnitId)) {
                callback.onAppOpenAdLoaded(new AppOpenAd() { });
            } else {
                callback.onAppOpenAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }

    public void show(Activity activity, final FullScreenContentCallback callback) {
        final boolean again = shown;
        shown = true;
        StandInAds.post(() -> {
            if (again) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            // Dismisses at once here; the SDK waits for the user to close the ad.
            callback.onAdDismissedFullScreenContent();
        });
    }
}
