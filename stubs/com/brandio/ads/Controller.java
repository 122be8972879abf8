package com.brandio.ads;

import android.app.Activity;

import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.exceptions.DioSdkException;
import com.brandio.ads.listeners.SdkInitListener;

import standin.ads.StandInAds;

/** Plain stand-in for the display.io SDK (not served): only the members the project calls. */
public class Controller {
    private static final Controller INSTANCE = new Controller();

    private boolean initialized;
    private SdkInitListener initListener;

    public static Controller getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setSdkInitListener(SdkInitListener listener) {
        initListener = listener;
    }

    /**
     * Activity and properties are ignored in this stub, and init succeeds for any non-empty app id
     * without contacting display.io.
     */
    public void init(Activity activity, InitProperties properties, String appId) {
        StandInAds.post(() -> {
            initialized = appId != null && !appId.isEmpty();
            if (initListener == null) return;
            if (initialized) initListener.onInit();
            else initListener.onInitError(new DIOError(DIOError.ErrorCode.InitError, "empty app id"));
        });
    }

    public Placement getPlacement(String placementId) throws DioSdkException {
        if (!initialized) throw new DioSdkException("SDK not initialized");
        if (placementId == null || placementId.isEmpty()) throw new DioSdkException("No placement with id " + placementId);
        return new Placement(placementId);
    }
}
