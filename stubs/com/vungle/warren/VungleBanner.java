package com.vungle.warren;

import android.content.Context;
import android.widget.RelativeLayout;

/** Plain stand-in for the Vungle SDK (not served): only the members the project calls. */
public class VungleBanner extends RelativeLayout {
    private final String placementId;

    VungleBanner(String placementId) {
        super(appContext());
        this.placementId = placementId;
    }

    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Empty in this stub; the Vungle banner uses it to pause or resume its ad.
     */
    public void setAdVisibility(boolean visible) {
    }

    public void destroyAd() {
        removeAllViews();
    }
}
