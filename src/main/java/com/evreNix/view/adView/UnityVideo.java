/*
 * Wraps a Unity Ads placement as a plain, unrewarded video ad. SDK callbacks are passed on as
 * loaded, showed, closed and clicked events, and a finish closes the ad whatever its result.
 * Playback and show errors send no event; other errors are logged and reported as load failures.
 * init must run before the other calls, loadAd only reports readiness or records a pending load,
 * and the timer mirrors UnityAds.isReady into mAdReady.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

class UnityVideo extends AdViewBase {

  String  mPlacementId;
  private String mAppK;

  private IUnityAdsExtendedListener mListener = new IUnityAdsExtendedListener() {
    @Override
    public void onUnityAdsReady(String placementId) {
      adLoaded();
    }

    @Override
    public void onUnityAdsStart(String placementId) {
      adShowed();
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
      adClosed();
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
      // Only errors outside playback are reported, as load failures, with the message logged.
      if (error != UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR
          && error != UnityAds.UnityAdsError.SHOW_ERROR) {
        logMessage(UnityAds.class.getName(), error.hashCode(), message);
        adLoadFailed();
      }
    }

    @Override
    public void onUnityAdsClick(String placementId) {
      adClicked();
    }

    public void onUnityAdsPlacementStateChanged(String placementId,
                                                UnityAds.PlacementState oldState,
                                                UnityAds.PlacementState newState) {
    }
  };

  UnityVideo(AdInfoData data, String adId) {
    super(data, adId);

    // A "$" in the id splits it through spiltID into app key and placement; without one the whole
    // id is the key and the placement is "video".
    if (getAdId().contains("$")) {
      String[] ids = spiltID(2, getAdId());
      mAppK = ids[0];
      mPlacementId = ids[1];
    } else {
      mAppK = getAdId();
      mPlacementId = "video";
    }
  }

  @Override
  public void init(Activity activity, RelativeLayout layout) {
    super.init(activity, layout);
    UnityHelper.initSdk(mInsActivity, mAppK);
    UnityHelper.setListener(mPlacementId, mListener);
  }

  @Override
  public void onUpdateTimer() {
    super.onUpdateTimer();
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (UnityAds.isReady(mPlacementId)) {
          mAdReady = "true";
        } else {
          mAdReady = "false";
        }
      }
    });
  }

  @Override
  public void showAd(Object[] objects) {
    super.showAd(objects);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // When the placement is not ready, nothing is shown and no event is sent.
        if (UnityAds.isReady(mPlacementId)) {
          UnityHelper.show(mInsActivity, mPlacementId);
        }
      }
    });
  }

  @Override
  public void loadAd() {
    if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK)) {
      adLoadFailed();
      return;
    }
    // A cached or ready ad counts as loaded at once; otherwise the load stays pending until
    // onUnityAdsReady fires.
    if (hasUsefulAd()) {
      adLoaded();
    } else if (UnityAds.isReady(mPlacementId)) {
      adLoaded();
    } else {
      recordLoading();
    }
  }

  @Override
  public void onDestroy() {
    UnityHelper.destroy();
    super.onDestroy();
  }
}
