/*
 * Starts the Audience Network and BiddingKit SDKs once, until destroy() resets the flag. The SDK
 * debugger and the BiddingKit debug build are turned on only when AdUtil.debug is set.
 */
package com.evreNix.view.adView;

import android.app.Activity;

import com.evreNix.utils.AdUtil;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.biddingkit.bridge.BiddingKit;

public class FacebookHelper {
    private static volatile boolean mInited;

    public static synchronized void init(Activity activity) {
        if (mInited) return;
        mInited = true;
        AdSettings.setDataProcessingOptions(new String[]{});
        if (AdUtil.debug) {
            AdSettings.turnOnSDKDebugger(activity);
            BiddingKit.setDebugBuild(true);
        }
        AudienceNetworkAds.initialize(activity);
        BiddingKit.init(activity);
    }

    static void destroy() {
        mInited = false;
    }
}
