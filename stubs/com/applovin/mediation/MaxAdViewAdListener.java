package com.applovin.mediation;

/** Plain stand-in for AppLovin MAX (not served): only the members the project calls. Listener methods are default no-ops, so the older int-code and newer callers both fit. */
public interface MaxAdViewAdListener extends MaxAdListener {
    default void onAdExpanded(MaxAd ad) {
    }

    default void onAdCollapsed(MaxAd ad) {
    }
}
