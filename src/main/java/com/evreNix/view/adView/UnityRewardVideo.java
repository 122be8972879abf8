/*
 * Wraps a Unity Ads placement as a rewarded video ad by turning SDK listener callbacks into the
 * base class's lifecycle events: loaded, showed, rewarded or reward failed, closed and clicked.
 * init must run first, because it stores the activity that the UI-thread helpers need and
 * registers the listener through UnityHelper. loadAd starts no request of its own: it either
 * reports an ad as loaded at once or records a pending load, which onUnityAdsReady later
 * completes. The timer keeps mAdReady in step with UnityAds.isReady.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

class UnityRewardVideo extends AdViewBase {

  final String   mPlacementId;
  private final String mAppK;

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
      // Only a COMPLETED finish earns the reward; a skipped or errored finish reports reward
      // failure, and both paths then report the ad closed.
      if (result == UnityAds.FinishState.COMPLETED) {
        adRewarded();
      } else {
        adRewardFailed();
      }
      adClosed();
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
      // Player and show errors happen during playback, so they count as a failed reward; any other
      // error is logged with its hash and name and treated as a load failure.
      if (error == UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR
          || error == UnityAds.UnityAdsError.SHOW_ERROR) {
          adRewardFailed();
      } else {
        adLoadFailed();
        logMessage(UnityAds.class.getName(), error.hashCode(), error.name());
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

  UnityRewardVideo(AdInfoData data, String adId) {
    super(data, adId);
    // An id containing "$" goes to spiltID with 2, taking the first part as app key and the second
    // as placement; otherwise the whole id is the app key and the placement is "rewardedVideo".
    if (getAdId().contains("$")) {
      String[] ids = spiltID(2, getAdId());
      mAppK = ids[0];
      mPlacementId = ids[1];
    } else {
      mAppK = getAdId();
      mPlacementId = "rewardedVideo";
    }
  }

  @Override
  public void init(Activity activity, RelativeLayout layout) {
    super.init(activity, layout);
    UnityHelper.initSdk(mInsActivity, mAppK);
    UnityHelper.setListener(mPlacementId, mListener);
  }

  @Override
  public void showAd(Object[] objects) {
    super.showAd(objects);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // If the placement is not ready when shown, the caller gets a reward failure right away
        // instead of waiting.
        if (UnityAds.isReady(mPlacementId)) {
          UnityHelper.show(mInsActivity, mPlacementId);
        } else {
          adRewardFailed();
        }
      }
    });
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
  public void loadAd() {
    // An empty key or placement can never load, so the failure is reported at once.
    if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK)) {
      adLoadFailed();
      return;
    }
    // With a cached ad or a ready placement the load succeeds at once; otherwise recordLoading
    // marks it pending until onUnityAdsReady calls adLoaded.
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
