/*
 * Receives every AdColony reward, which ADColonyHelper.init sets up globally. It passes the reward
 * to the listener stored under the reward's zone id, or drops it when no listener is stored.
 */
package com.evreNix.view.adView;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;

import java.util.Map;

final class ADColonyHelperRewardListener implements AdColonyRewardListener {
	@Override
	public void onReward(AdColonyReward adColonyReward) {
		Map<String, AdColonyRewardListener> listeners = ADColonyHelper.mRewardListeners;
		if (listeners == null){
			return;
		}
		AdColonyRewardListener listener = listeners.get(adColonyReward.getZoneID());
		if (listener != null){
			listener.onReward(adColonyReward);
		}
	}
}
