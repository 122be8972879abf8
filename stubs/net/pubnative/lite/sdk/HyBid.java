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
    private static boolean testMode;
    private static volatile boolean initialised;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void initialize(final String appToken, Application application, final InitialisationListener listener) {
        StandInAds.post(() -> {
            initialised = appToken != null && !appToken.isEmpty();
            if (listener != null) listener.onInitialisationFinished(initialised);
        });
    }

    public static boolean isInitialized() {
        return initialised;
    }

    public static UserDataManager getUserDataManager() {
        return userDataManager;
    }
}
