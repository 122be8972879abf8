/*
 * Connects the Tapjoy SDK once per process and sets its privacy options. A static flag guards
 * init, init is synchronized, and a failed connection or onDestroy clears the flag so a later init
 * can connect again. support reports whether the Tapjoy class can be loaded.
 */
package com.evreNix.view.adView;

import android.app.Activity;

import com.evreNix.utils.AdUtil;
import com.custom.policy.Policy;
import com.calbetor.lib.base.Tools;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyHelper {

    /**
     * Volatile because the connect callbacks change it outside the synchronized init.
     */
    static volatile boolean mInited;

    static boolean support() {
        return Tools.canGetClass("com.tapjoy.Tapjoy");
    }

    /**
     * The flag is set before connecting, so repeat calls skip until a failure or onDestroy resets
     * it.
     */
    synchronized public static void init(Activity act, String key) {
        if (!mInited) {
            mInited = true;

            Hashtable<String, Object> config = new Hashtable<>();
            config.put("TJC_OPTION_ENABLE_LOGGING",
                    AdUtil.debug ? "true" : "off");
            Tapjoy.connect(act, key, config, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    mInited = true;
                }

                @Override
                public void onConnectFailure() {
                    mInited = false;
                }
            });

            TJPrivacyPolicy privacyPolicy = Tapjoy.getPrivacyPolicy();

            // Set user’s consent for collection of data
            privacyPolicy.setUserConsent(Policy.personalAds() ? "1" : "0");
            // Not treated as subject to GDPR
            privacyPolicy.setSubjectToGDPR(false);
            // Set US Privacy compliance
            privacyPolicy.setUSPrivacy("1YNN");
            Tapjoy.setDebugEnabled(AdUtil.debug);
        }
    }

    static void onDestroy() {
        mInited = false;
    }

}
