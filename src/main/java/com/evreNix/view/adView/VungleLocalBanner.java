/*
 * Shows a Vungle banner inside its own RelativeLayout container, which init creates hidden and
 * adds to the host layout. The first showAd starts a load when no banner exists. The load callback
 * then builds the banner view and swaps it into the container, and showAd hands the container to
 * AdUtil.calculateBottomAdHidden. onUpdateTimer is the tick that drives refreshes: it reloads when
 * a ready ad outlives the discard time, or when no ad is ready for AdUtil.mBannerRefreshTime
 * ticks. It also marks a visible banner stale after that many ticks. Pause, resume and destroy are
 * passed on to the banner view.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.calbetor.lib.base.Tools;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class VungleLocalBanner extends AdViewBase{

    /**
     * Container that holds the banner; stays null when no app key was given, because init returns
     * before creating it.
     */
    RelativeLayout mNativeLayout;
    /**
     * Current banner view; null until a load succeeds, and set back to null after a load error or
     * a failed show.
     */
    VungleBanner mBottomBannerAdView;
    String mPlacementId;
    /**
     * Ticks the container has been visible since the last successful load.
     */
    int mShowTime;
    private String mAppK;
    /**
     * Ticks counted while no ad is ready; reset whenever a refresh is triggered.
     */
    private int mTime;

    /**
     * Play events from the displayed banner; an error here is reported as a load failure.
     */
    PlayAdCallback mPlayAdCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String s) {
        }

        @Override
        public void onAdEnd(String s, boolean b, boolean b1) {}

        // Only this single-argument end event reports the close; the three-argument variant does
        // nothing.
        @Override
        public void onAdEnd(String s) {
            adClosed();
        }

        @Override
        public void onAdClick(String s) {
            adClicked();
        }

        @Override
        public void onAdRewarded(String s) {
        }

        @Override
        public void onAdLeftApplication(String s) {
        }

        @Override
        public void onAdViewed(String s) {
        }

        @Override
        public void onError(String s, VungleException e) {
            adLoadFailed();
            logMessage(VungleException.class.getSimpleName(),e.getExceptionCode(),e.getLocalizedMessage());
        }
    };

    // banner
    private LoadAdCallback mLoadListener = new LoadAdCallback() {
        // Destroys the previous banner before fetching the new one, so at most one banner view
        // stays alive; a null result from getBanner counts as a failed load.
        @Override
        public void onAdLoad(String s) {
            adLoaded(true);
            mShowTime = 0;
            if (mBottomBannerAdView != null){
                mBottomBannerAdView.destroyAd();
            }
            mBottomBannerAdView = Banners.getBanner(mPlacementId, AdConfig.AdSize.BANNER, mPlayAdCallback);
            if (mBottomBannerAdView == null){
                adLoadFailed();
                return;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mBottomBannerAdView.setLayoutParams(params);
            // Clearing the container first keeps exactly one banner child in it.
            mNativeLayout.removeAllViews();
            mNativeLayout.addView(mBottomBannerAdView);
        }

        // Dropping the banner here lets the next showAd start a fresh load.
        @Override
        public void onError(String s, VungleException e) {
            logMessage(VungleException.class.getSimpleName(),e.getExceptionCode(),e.getLocalizedMessage());
            adLoadFailed();
            if (mBottomBannerAdView != null){
                mBottomBannerAdView.destroyAd();
                mBottomBannerAdView = null;
            }
        }
    };

    VungleLocalBanner(AdInfoData ad, String adId){
        super(ad, adId);
        // The ad id holds two parts: the app key first, then the placement id.
        String[] split = spiltID(2,getAdId());
        mAppK = split[0];
        mPlacementId = split[1];
    }

    @Override
    public void init(Activity act, RelativeLayout layout) {
        super.init(act, layout);
        // Without an app key neither the SDK nor the container is set up, which is why later
        // methods null-check mNativeLayout.
        if (!TextUtils.isEmpty(mAppK)){
            VungleHelper.getInstance().initSDK(act, mAppK);
        } else {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeLayout = new RelativeLayout(mInsActivity);
                // Uses the shorter window side so the banner fits in either orientation; a
                // 1080x2340 window gives a width of 1080, with a fixed height of 50dp.
                int width = Math.min(Tools.getWindowSize(mInsActivity).width,Tools.getWindowSize(mInsActivity).height);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, Tools.dp2px(mInsActivity,50));
                mNativeLayout.setLayoutParams(params);
                mNativeLayout.setVisibility(View.GONE);
                mLayout.addView(mNativeLayout);
            }
        });
    }


    @Override
    public void showAd(Object... params) {
        super.showAd(params);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBottomBannerAdView == null){
                        loadAd_();
                    }
                    // The first parameter, if present, names the ad for the visibility check;
                    // otherwise "none" is used.
                    String adName = params != null && params.length > 0 ? String.valueOf(params[0]) : "none";
                    AdUtil.calculateBottomAdHidden(mInsActivity, mNativeLayout, adName);
                } catch (Exception e) {
                    // Any failure drops the banner reference, so the next showAd reloads.
                    mBottomBannerAdView = null;
                }
            }
        });
    }

    /**
     * Sets mLoading, which makes onUpdateTimer skip its ticks while the flag is true.
     */
    final void loadAd_(){
        Banners.loadBanner(mPlacementId, AdConfig.AdSize.BANNER, mLoadListener);
        sendRequestEvent();
        mLoading = true;
    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        // No counter advances while a load is in progress.
        if (mLoading){
            return;
        }

        boolean refresh = false;
        // Example: an ad loaded at t with a discard time D refreshes on the first tick after t+D,
        // and mLoadedTime moves to the current time.
        if ("true".equals(mAdReady)){
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - mLoadedTime > getDiscardTime()){
                refresh = true;
                mLoadedTime = currentTimeMillis;
            }
        } else {
            // Example: with mBannerRefreshTime at 30, thirty ticks without a ready ad trigger a
            // reload.
            mTime++;
            if (mTime >= AdUtil.mBannerRefreshTime){
                refresh = true;
            }
        }


        if(mNativeLayout!=null&&mNativeLayout.getVisibility()==View.VISIBLE) {
            mShowTime++;
            // a banner shown for a full refresh period is marked stale
            if (mShowTime >= AdUtil.mBannerRefreshTime) {
                mAdReady = "false";
                mShowTime = 0;
            }
        }


        if(refresh) {
            // Restarts the not-ready countdown for the next period.
            mTime = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAd_();
                }
            });
        }
    }

    /**
     * Only hides the container; the banner view is kept for the next show.
     */
    @Override
    public void hideAd(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(mNativeLayout!=null) {
                        mNativeLayout.setVisibility(View.GONE);
                    }
                }catch (Exception e){}
            }
        });

    }

    @Override
    public void onResume() {
        // Resume and pause toggle the banner's visibility and swallow any error from the SDK.
        try{
            if (mBottomBannerAdView != null){
                mBottomBannerAdView.setAdVisibility(true);
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onPause() {
        try{
            if (mBottomBannerAdView != null){
                mBottomBannerAdView.setAdVisibility(false);
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try{
            if (mBottomBannerAdView != null){
                mBottomBannerAdView.destroyAd();
                mBottomBannerAdView = null;
            }
        }catch (Exception e){}
        // The shared helper is torn down after this banner is destroyed.
        VungleHelper.onDestroy();
    }

}
