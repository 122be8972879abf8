/*
 * Starts the Chartboost SDK once and shares one delegate for all Chartboost ad objects. init sets
 * GDPR and CCPA consent from Policy.personalAds(), starts the SDK, turns off auto-caching and
 * installs the shared ChartBoostHelperListener. Ad classes call init and then addDelageta with
 * their placement id, so callbacks can be routed by location through mListenerMap. onDestroy
 * clears the flag and drops the map, so the next init starts the SDK again.
 */
package com.evreNix.view.adView;

import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.custom.policy.Policy;

import java.util.HashMap;

public class ChartBoostHelper {
    private static ChartboostDelegate mListener = new ChartBoostHelperListener();//内部监听对象
    static HashMap<String, ChartboostDelegate> mListenerMap;//用于判断listenermap的内容，避免多次下发
    private static volatile boolean mInit;

    /**
     * Synchronized with the mInit check so that concurrent first loads start the SDK only once;
     * later calls return at once, whatever ids they pass.
     */
    static synchronized void init(Context context, String app, String assign) {
        if (mInit) {
            return;
        }
        GDPR gdprConsent = new GDPR(Policy.personalAds() ? GDPR.GDPR_CONSENT.BEHAVIORAL : GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
        Chartboost.addDataUseConsent(context, gdprConsent);
        // Create Privacy Consent (Example: Have/Have Not Sold Personal Information)
        CCPA ccpaConsent = new CCPA(Policy.personalAds() ? CCPA.CCPA_CONSENT.OPT_IN_SALE : CCPA.CCPA_CONSENT.OPT_OUT_SALE);
        // Add Privacy Consent
        Chartboost.addDataUseConsent(context, ccpaConsent);
        Chartboost.startWithAppId(context, app, assign);
        // With auto-caching off, ads are fetched only by the explicit cacheInterstitial /
        // cacheRewardedVideo calls in the ad classes.
        Chartboost.setAutoCacheAds(false);
        Chartboost.setDelegate(mListener);
        mListenerMap = new HashMap<>(2);
        mInit = true;
    }

    static boolean support() {
        return true;
    }

    /**
     * Precondition: init has run, because the map is created there. The first delegate registered
     * for an id wins, and later ones for the same id are ignored.
     */
    static void addDelageta(String id, ChartboostDelegate listener) {
        if (mListenerMap.get(id) == null) {
            mListenerMap.put(id, listener);
        }
    }

    static void onDestroy() {
        mInit = false;
        if (mListenerMap != null) {
            mListenerMap.clear();
            mListenerMap = null;
        }
    }
}
