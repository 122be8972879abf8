package com.plugin.analytics;

import java.util.Map;

/**
 * The game's listener for AppsFlyer attribution and deep links (handed to initAnalyticsWithAFCallback).
 */
public interface AFAttributionANDDeepLinkListener {
    /**
     * Values here are Objects, while onAppOpenAttribution receives Strings.
     */
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String error);
}
