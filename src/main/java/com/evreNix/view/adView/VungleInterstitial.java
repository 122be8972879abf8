/*
 * Shows a Vungle placement as an interstitial. The constructor reads app key and placement from
 * the ad id, and init starts the SDK through VungleHelper. loadAd sends at most one request at a
 * time, and mLoadListener reports it as loaded or as a logged failure. showAd plays on the UI
 * thread, with mPlayAdCallback turning start, end and click into base events. The timer polls
 * canPlayAd into mAdReady.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleInterstitial extends AdViewBase {
  String mPlacementId;

  private String mAppK;


  private LoadAdCallback mLoadListener = new LoadAdCallback() {
    @Override
    public void onAdLoad(String placementReferenceId) {
      adLoaded(true);
    }

    @Override
    public void onError(String placementReferenceId, VungleException exception) {
      logMessage(Vungle.class.getSimpleName(), exception.getExceptionCode(), exception.getLocalizedMessage());
      adLoadFailed();
    }
  };

  PlayAdCallback mPlayAdCallback = new PlayAdCallback() {

      @Override
      public void onAdStart(String placementReferenceId) {
        adShowed();
      }

      @Override
      public void onAdEnd(String placementReferenceId, boolean completed, boolean isCtaClicked) {
      }

      // Of the two onAdEnd overloads, only this single-argument one reports the close.
      @Override
      public void onAdEnd(String s) {
        adClosed();
      }

      @Override
      public void onAdClick(String placementReferenceId) {
        adClicked();
      }

      @Override
      public void onAdRewarded(String placementReferenceId) {}

      @Override
      public void onAdLeftApplication(String placementReferenceId) {}

      @Override
      public void onAdViewed(String placementReferenceId) {}

      @Override
      public void onError(String placementReferenceId, VungleException exception) {
        logMessage(Vungle.class.getSimpleName(), exception.getExceptionCode(), exception.getLocalizedMessage());
        // A play error only marks the ad not ready and sends no close event.
        mAdReady = "false";
      }
    };

  VungleInterstitial(AdInfoData data, String adId) {
    super(data, adId);

    // The id is always split by spiltID with 2, with no "$" check: the first part is the app key,
    // the second the placement.
    String[] ids = spiltID(2, getAdId());
    mAppK = ids[0];
    mPlacementId = ids[1];
  }

  @Override
  public void init(Activity activity, RelativeLayout layout) {
    super.init(activity, layout);
    if (!TextUtils.isEmpty(mAppK)) {
      VungleHelper.getInstance().initSDK(activity, mAppK);
    }
  }

  @Override
  public void loadAd() {
    if (TextUtils.isEmpty(mPlacementId)) {
      adLoadFailed();
      return;
    }

    // Loading before the SDK has finished initialising fails at once rather than queueing.
    if (!Vungle.isInitialized()) {
      adLoadFailed();
      return;
    }

    if (hasUsefulAd()) {
      adLoaded();
    } else {
      // While a request is pending, no second one is sent; the loading state is recorded before
      // Vungle.loadAd so the callback finds it set.
      if (!isLoading()) {
        sendRequestEvent();
        recordLoading();
        Vungle.loadAd(mPlacementId, mLoadListener);
      }
    }
  }

  @Override
  public void showAd(Object[] obj) {
    super.showAd(obj);
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        try {
          Vungle.playAd(mPlacementId, null, mPlayAdCallback);
        } catch (Exception ex) {
          // An exception thrown by playAd is reported as a load failure.
          adLoadFailed();
        }
      }
    });
  }

  @Override
  public void onUpdateTimer() {
    super.onUpdateTimer();

    // Unlike the Unity views, this check runs on the timer's own thread, and any exception counts
    // as not ready.
    try {
      if (Vungle.canPlayAd(mPlacementId)) {
        mAdReady = "true";
      } else {
        mAdReady = "false";
      }
    } catch (Exception e) {
      mAdReady = "false";
    }
  }

  @Override
  public void onDestroy() {
    // The helper is reset after the base cleanup, so the next view starts the SDK again.
    super.onDestroy();
    VungleHelper.getInstance().onDestroy();
  }
}
