/*
 * Shared starter for the Vungle SDK. It creates the helper lazily and calls Vungle.init at most
 * once until onDestroy clears the flag. Right after the init request it sets consent from
 * Policy.personalAds().
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;

import com.custom.policy.Policy;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleHelper {
  private static VungleHelper mInstance = null;
  private static volatile boolean mInit = false;

  static boolean support() {
    return true;
  }

  static VungleHelper getInstance() {
    if (mInstance == null) {
      mInstance = new VungleHelper();
    }
    return mInstance;
  }

  void initSDK(Activity activity, String userGameId) {
    // An empty id returns before the flag is set, so a later call with a real id still starts the
    // SDK.
    if (TextUtils.isEmpty(userGameId)) return;
    if (!mInit) {
        // The flag is set before the asynchronous init, so other ad views calling this again skip
        // it.
        mInit = true;
      Vungle.init(userGameId, activity.getApplicationContext(), new InitCallback() {
          @Override
          public void onSuccess() {
          }

          @Override
          public void onError(VungleException exception) {
          }

          @Override
          public void onAutoCacheAdAvailable(String placementId) {
          }
      });

        Vungle.updateConsentStatus(
                Policy.personalAds() ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, null);
    }
  }

  /**
   * Resetting both fields lets the next initSDK call run Vungle.init again.
   */
  static void onDestroy() {
    mInstance = null;
    mInit = false;
  }
}
