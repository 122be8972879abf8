package com.applovin.sdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.ads.StandInAds;

/** Plain stand-in for the AppLovin SDK (not served): only the members the project calls. The mediation debugger is only counted and printed. */
public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final Map<String, AppLovinSdk> instances = new ConcurrentHashMap<>();
    private static AppLovinSdk defaultInstance;

    private final AppLovinSdkSettings settings;
    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinCmpService cmpService = new AppLovinCmpService();
    private Context appContext;
    private int mediationDebuggerShows;
    private volatile AppLovinSdkConfiguration configuration;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return instances.computeIfAbsent(sdkKey, k -> new AppLovinSdk(settings));
    }

    /** The instance keyed by the manifest's SDK key: one for each application. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (defaultInstance == null || defaultInstance.appContext != app) {
            defaultInstance = new AppLovinSdk(new AppLovinSdkSettings(app));
            defaultInstance.appContext = app;
        }
        return defaultInstance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Ignored in this stub, unlike AppLovin, which records the mediation provider.
     */
    public void setMediationProvider(String provider) {
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        // Initialisation always succeeds in this stub, with no network call, and the listener gets
        // a fresh configuration.
        StandInAds.post(() -> {
            configuration = new AppLovinSdkConfiguration();
            if (listener != null) listener.onSdkInitialized(configuration);
        });
    }

    /** Null until the SDK is initialised. */
    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    /**
     * Ignored in this stub, unlike AppLovin, which keeps the identifier for its requests.
     */
    public void setUserIdentifier(String userIdentifier) {
    }

    public void showMediationDebugger() {
        mediationDebuggerShows++;
        System.out.println("AppLovin stand-in: mediation debugger shown");
    }

    public int getMediationDebuggerShows() {
        return mediationDebuggerShows;
    }
}
