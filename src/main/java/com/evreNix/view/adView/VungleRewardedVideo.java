/*
 * Loads and plays a Vungle rewarded placement through the static Vungle API and reports each
 * outcome to the AdViewBase hooks. init starts the SDK with the app key. loadAd requests an ad
 * only when a placement is set and the SDK is initialised, reuses an ad that is already useful,
 * and skips the request while one is loading. Each timer tick polls canPlayAd to refresh mAdReady.
 * showAd plays the ad on the UI thread, and the play callbacks map start, close, click, reward and
 * error events.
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

public class VungleRewardedVideo extends AdViewBase{

    String mPlacementId;
    private String mAppK;

    private LoadAdCallback mLoadListener = new LoadAdCallback() {
        @Override
        public void onAdLoad(String s) {
            adLoaded(true);
        }

        @Override
        public void onError(String s, VungleException e) {
            logMessage(Vungle.class.getSimpleName(), e.getExceptionCode(),e.getLocalizedMessage());
            adLoadFailed();
        }
    };
    PlayAdCallback mPlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            adShowed();
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {}

        @Override
        public void onAdEnd(String id) {
            adClosed();
        }

        @Override
        public void onAdClick(String id) {
            adClicked();
        }

        @Override
        public void onAdRewarded(String id) {
            adRewarded();
        }

        @Override
        public void onAdLeftApplication(String id) {}

        @Override
        public void onAdViewed(String id) {}

        // Clearing readiness here holds until the next tick polls the SDK again.
        @Override
        public void onError(String id, VungleException exception) {
            logMessage(Vungle.class.getSimpleName(), exception.getExceptionCode(),exception.getLocalizedMessage());
            adRewardFailed();
            mAdReady = "false";
        }
    };


    VungleRewardedVideo(AdInfoData ad, String adId){
        super(ad, adId);
        // The app key comes first in the ad id, then the placement id.
        String[] split = spiltID(2,getAdId());
        mAppK = split[0];
        mPlacementId = split[1];
    }

    @Override
    public void init(Activity act, RelativeLayout layout) {
        super.init(act, layout);
        if (!TextUtils.isEmpty(mAppK)){
            VungleHelper.getInstance().initSDK(act, mAppK);
        }
    }

    @Override
    public void loadAd(){
        // A missing placement or an uninitialised SDK is reported as a failure at once.
        if (TextUtils.isEmpty(mPlacementId) == false && Vungle.isInitialized()) {
            // A still-useful ad is reported as loaded without a new request.
            if (hasUsefulAd()) {
                adLoaded();
                return;
            }
            // The loading guard prevents duplicate requests; loading is recorded before the SDK
            // call.
            if (isLoading() == false) {
                sendRequestEvent();
                recordLoading();
                Vungle.loadAd(mPlacementId, mLoadListener);
            }
        }else{
            adLoadFailed();
        }
    }

    @Override
    public void onUpdateTimer(){
        super.onUpdateTimer();
        try{
            // Readiness always comes from the SDK on each tick; any exception counts as not ready.
            if (Vungle.canPlayAd(mPlacementId)){
                mAdReady = "true";
            } else {
                mAdReady = "false";
            }
        }catch (Exception e){
            mAdReady = "false";
        }
    }

    @Override
    public void showAd(Object... params){
        super.showAd(params);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Plays with no AdConfig; a thrown exception is reported as a reward failure.
                    Vungle.playAd(mPlacementId, null, mPlayAdCallback);
                } catch (Exception e) {
                    adRewardFailed();
                }
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        VungleHelper.getInstance();
        VungleHelper.onDestroy();
    }

}
