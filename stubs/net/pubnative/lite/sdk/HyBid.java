package net.pubnative.lite.sdk;

import android.app.Application;

import standin.ads.StandInAds;

/**
 * Plain stand-in for PubNative HyBid (not served; the ad service is not rebuilt).
 */
public class HyBid {
    public interface InitialisationListener {
        void onInitialisationFinished(boolean success);
    }

    private static final UserDataManager userDataManager = new UserDataManager();

    /**
     * Ignored in this stub; HyBid uses it to switch to test ads.
     */
    public static void setTestMode(boolean enabled) {
    }

    public static void initialize(final String appToken, Application application, final InitialisationListener listener) {
        StandInAds.post(() -> {
            if (listener != null) listener.onInitialisationFinished(appToken != null && !appToken.isEmpty());
        });
    }

    public static UserDataManager getUserDataManager() {
        return userDataManager;
    }
}
