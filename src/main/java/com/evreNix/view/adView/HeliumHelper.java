/*
 * Starts the Helium SDK once, using a static flag shared by every Helium ad unit. The flag is set
 * before start is called, so repeated init calls do nothing while a start is pending or done. An
 * initialization error clears the flag so a later init retries. On success it applies debug mode
 * when AdUtil.debug is set and sets the privacy flags, with consent taken from
 * Policy.personalAds(). destroy only clears the flag, so the next init calls start again.
 */
package com.evreNix.view.adView;

import android.app.Activity;

import com.evreNix.utils.AdUtil;
import com.chartboost.heliumsdk.HeliumSdk;
import com.custom.policy.Policy;

public class HeliumHelper {

    static volatile boolean mInited;

    static synchronized void init(Activity activity, String appKey, String assign) {

        // Synchronized together with the volatile flag, so two units initializing at once start
        // the SDK only once.
        if (!mInited) {
            mInited = true;
            HeliumSdk.start(activity, appKey, assign, new HeliumSdk.HeliumSdkListener() {
                @Override
                public void didInitialize(Error error) {
                    if (error != null) {
                        // Clearing the flag lets the next init call retry the start.
                        mInited = false;
                    } else {
                        mInited = true;
                        if(AdUtil.debug){
                            HeliumSdk.setDebugMode(true);
                        }
                        HeliumSdk.setSubjectToCoppa(false);
                        HeliumSdk.setSubjectToGDPR(false);
                        HeliumSdk.setUserHasGivenConsent(Policy.personalAds());

                    }
                }
            });
        }

    }


    static boolean support() {
        return true;
    }

    public static void destroy() {
        mInited = false;
    }

}
