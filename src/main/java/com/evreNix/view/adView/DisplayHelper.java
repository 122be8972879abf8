/*
 * Starts the brandio SDK's Controller, skipping the start when the Controller already reports it
 * is initialized. The child-compliance flag comes from Policy.personalAds(): when personal ads are
 * allowed it is set to NO, otherwise to YES. support() reports whether Tools.canGetClass can find
 * the Controller class.
 */
package com.evreNix.view.adView;

import android.app.Activity;

import com.brandio.ads.Controller;
import com.brandio.ads.InitProperties;
import com.brandio.ads.consent.CompliantState;
import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.listeners.SdkInitListener;
import com.custom.policy.Policy;
import com.calbetor.lib.base.Tools;

public class DisplayHelper {
    static boolean support() {
        return Tools.canGetClass("com.brandio.ads.Controller");
    }

    static synchronized void init(final Activity activity, final String appKey) {
        //已经注册成功
        if (Controller.getInstance().isInitialized()) return;

        final InitProperties initProperties = new InitProperties();
        if (Policy.personalAds())
            initProperties.setChildCompliant(CompliantState.NO);
        else
            initProperties.setChildCompliant(CompliantState.YES);
        Controller.getInstance().setSdkInitListener(new SdkInitListener() {

            @Override
            public void onInit() {
            }

            @Override
            public void onInitError(DIOError diOError) {
            }
        });
        // Only the settings are built on the calling thread; the SDK start itself runs on the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Controller.getInstance().init(activity, initProperties, appKey);
            }
        });
    }
}
