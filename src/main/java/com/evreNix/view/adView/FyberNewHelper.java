/*
 * Guards one-time setup of the Inneractive SDK with a volatile flag. init initializes the SDK with
 * the app key, the consent value and a fixed US privacy string. onDestroy clears the flag and
 * destroys the SDK, so the next init runs the setup again.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;

import com.custom.policy.Policy;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public class FyberNewHelper {
	private static volatile boolean mInited = false;
	
	public static synchronized void init(final Activity context, final String appKey) {
		if (mInited) {
			return;
		}

		if (TextUtils.isEmpty(appKey)) {
			return;
		}
		
		// If the SDK was already initialized, only the flag is set and the consent values are not
		// applied again.
		if (!InneractiveAdManager.wasInitialized()) {
			InneractiveAdManager.initialize(context, appKey);
			InneractiveAdManager.setGdprConsent(Policy.personalAds());
			InneractiveAdManager.setUSPrivacyString("1YNN");
		}

		mInited = true;
	}
	
	public static void onDestroy(){
		mInited = false;
		InneractiveAdManager.destroy();
	}

	static boolean support() {
		return true;
	}
}
