/*
 * Runs HyBid SDK setup once for all PubNative ad classes, guarded by a static flag that onDestroy
 * clears. Setup is posted to the UI thread and grants consent only when the policy allows personal
 * ads.
 */
package com.evreNix.view.adView;

import android.app.Activity;

import com.evreNix.utils.AdUtil;
import com.custom.policy.Policy;
import com.calbetor.lib.base.Tools;

import net.pubnative.lite.sdk.HyBid;

public class PubNativeHelper {
    static boolean support() {
        // Looks up the HyBid class by name, so callers can test whether the SDK is present without
        // referring to it directly.
        return Tools.canGetClass("net.pubnative.lite.sdk.HyBid");
    }

    private static volatile boolean mInited;

    public static synchronized void init(final Activity activity, final String appKey) {
        if (mInited) {
            return;
        }
        // The flag is set before the posted setup runs, and synchronized keeps two callers from
        // both passing the check.
        mInited = true;
        if (AdUtil.debug) {
            HyBid.setTestMode(true);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HyBid.initialize(appKey, activity.getApplication(), new HyBid.InitialisationListener() {
                    @Override
                    public void onInitialisationFinished(boolean success) {
                    }
                });
                // Consent and the privacy string are set only when personal ads are allowed;
                // otherwise neither is touched here.
                if (Policy.personalAds()) {
                    HyBid.getUserDataManager().grantConsent();
                    HyBid.getUserDataManager().setIABUSPrivacyString("0");
                }
            }
        });
    }

    static void onDestroy() {
        // Any ad class that destroys itself clears the flag for all of them, so the next init runs
        // full setup again.
        mInited = false;
    }
}
