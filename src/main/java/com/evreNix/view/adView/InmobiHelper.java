/*
 * Initializes the InMobi SDK once across all InMobi ad views, passing a consent object built from
 * Policy.personalAds() with "gdpr" set to "1"; support() checks that the SDK class is present, and
 * destroy() clears the shared flag so the next init() runs the SDK setup again.
 */
package com.evreNix.view.adView;

import android.content.Context;

import com.evreNix.utils.AdUtil;
import com.custom.policy.Policy;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.calbetor.lib.base.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiHelper {

    /**
     * Set to true as soon as InMobiSdk.init is called, and back to false when the completion
     * callback reports an error or destroy() runs, so a later init() tries again.
     */
    static volatile boolean mInited = false;

    static boolean support() {
        return Tools.canGetClass("com.inmobi.sdk.InMobiSdk");
    }

    static synchronized void init(Context context, String accK) {
        if (!mInited) {
            JSONObject consentObject = new JSONObject();
            try {
                consentObject.put("gdpr_consent_available", Policy.personalAds());
                consentObject.put("gdpr", "1");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            if (AdUtil.debug) {
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            }
            InMobiSdk.init(context, accK, consentObject, new SdkInitializationListener() {
                @Override
                public void onInitializationComplete(Error error) {
                    if (error != null) {
                        mInited = false;
                    }
                }
            });
            mInited = true;
        }
    }

    static void destroy() {
        mInited = false;
    }
}
