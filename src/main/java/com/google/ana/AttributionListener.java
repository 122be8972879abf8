/*
 * Adapts AppsFlyer's conversion listener to the game's AFAttributionANDDeepLinkListener. Each of
 * the four callbacks passes its argument unchanged to the method of the same name on the listener
 * given at construction. With a null listener every callback does nothing, so attribution can be
 * registered before the game supplies a listener, or without one.
 */
package com.google.ana;

import com.appsflyer.AppsFlyerConversionListener;
import com.plugin.analytics.AFAttributionANDDeepLinkListener;

import java.util.Map;

/**
 * Hands AppsFlyer's attribution answers on to the game's listener, when there is one.
 */
public class AttributionListener implements AppsFlyerConversionListener {
    /**
     * May be null; each callback checks it before use.
     */
    private final AFAttributionANDDeepLinkListener listener;

    public AttributionListener(AFAttributionANDDeepLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> data) {
        if (listener != null) {
            listener.onConversionDataSuccess(data);
        }
    }

    @Override
    public void onConversionDataFail(String error) {
        if (listener != null) {
            listener.onConversionDataFail(error);
        }
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> data) {
        if (listener != null) {
            listener.onAppOpenAttribution(data);
        }
    }

    @Override
    public void onAttributionFailure(String error) {
        if (listener != null) {
            listener.onAttributionFailure(error);
        }
    }
}
