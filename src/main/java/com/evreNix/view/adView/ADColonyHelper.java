/*
 * Collects AdColony placement ids from the ad views, configures the SDK once with them and with
 * privacy consent values, and routes reward events to listeners by placement id. Constructors call
 * addInitPlacementID, loadAd calls init, and the reward video registers its listener here. All of
 * this state is static and shared by every AdColony view.
 */
package com.evreNix.view.adView;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyRewardListener;
import com.custom.policy.Policy;
import com.calbetor.lib.base.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADColonyHelper {

	/**
	 * Keyed by placement id and read by ADColonyHelperRewardListener. It is null after onDestroy
	 * until setRewardListener builds it again.
	 */
	static Map<String, AdColonyRewardListener> mRewardListeners = new HashMap<String, AdColonyRewardListener>();
	private static AdColonyRewardListener mRewardListener = new ADColonyHelperRewardListener();
	private static List<String> mPlacementIdList;
	private static volatile boolean mInited;

	static boolean support() {
		return Tools.canGetClass("com.adcolony.sdk.AdColony");
	}
	
	static void addInitPlacementID(String placementID){
		if (mPlacementIdList==null)
			mPlacementIdList = new ArrayList<String>();
		if (placementID!=null && !mPlacementIdList.contains(placementID))
			mPlacementIdList.add(placementID);
	}
	
	static synchronized void init(Activity act, String appk){
		if (!mInited){
			// With no placement ids yet, init returns without setting mInited, so a later call can
			// still configure.
			if (mPlacementIdList==null||mPlacementIdList.size()==0)return;
			mInited = true;
			String[] param = mPlacementIdList.toArray(new String[mPlacementIdList.size()]);
			AdColony.configure(act, new AdColonyAppOptions()
					.setPrivacyFrameworkRequired("GDPR",false)
					.setPrivacyConsentString("GDPR", Policy.personalAds()?"1":"0")
					.setPrivacyFrameworkRequired("CCPA",false)
					.setPrivacyConsentString("CCPA", Policy.personalAds()?"1":"0")
					.setPrivacyFrameworkRequired("COPPA",false)
					, appk, param);
			// After configuring, ids added later are not passed to the SDK until onDestroy resets
			// mInited.
			mPlacementIdList.clear();
			AdColony.setRewardListener(mRewardListener);
		}
	}
	
	static void setRewardListener(String id, AdColonyRewardListener listener){
		// onDestroy drops the map, so build it again when needed
		if (mRewardListeners==null)
			mRewardListeners = new HashMap<String, AdColonyRewardListener>();
		// The first listener stored for an id is kept, and later ones for the same id are ignored.
		if (mRewardListeners.get(id)==null)
			mRewardListeners.put(id, listener);
	}

	static void onDestroy() {
		mInited = false;
		if (mPlacementIdList!=null){
			mPlacementIdList.clear();
			mPlacementIdList = null;
		}
		if (mRewardListeners!=null){
			mRewardListeners.clear();
			mRewardListeners = null;
		}
	}

}
