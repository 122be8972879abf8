/*
 * Shows a Unity Ads banner inside a container layout that is added to the host layout. init builds
 * the hidden container on the UI thread and starts the SDK through UnityHelper. The first showAd
 * creates the BannerView, puts it in the container and loads it, and every showAd passes the
 * container to AdUtil.calculateBottomAdHidden. onUpdateTimer runs on each tick and reloads the
 * banner when a loaded ad has aged past the discard time, when enough ticks pass without a ready
 * ad, or when the banner has been visible too long. Load results and clicks go back to the base
 * class through the banner listener.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.calbetor.lib.base.Tools;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityBanner extends AdViewBase {
    private String mAppK;
    String mPlacementId;
    BannerView mBannerView;
    RelativeLayout mNativeLayout;

    /**
     * mTime counts ticks without a ready ad since the last load; mShowTime counts ticks with the
     * container visible and is not reset by loads.
     */
    private int mTime;
    private int mShowTime;

    UnityBanner(AdInfoData adInfoData, String id) {
        super(adInfoData, id);
        String[] split = spiltID(2, getAdId());
        mAppK = split[0];
        mPlacementId = split[1];
    }

    @Override
    public void init(final Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        // Without both ids no container is built, and showAd returns on the same check, so
        // mNativeLayout stays null.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeLayout = new RelativeLayout(mInsActivity);
                boolean isPor = Tools.isPortrait(mInsActivity);
                RelativeLayout.LayoutParams mLayoutParams = null;
                // With small banners enabled in landscape the container is a fixed 320 by 50 dp.
                // Otherwise its width is the shorter window side: on a 1920 by 1080 px landscape
                // window that is 1080 px.
                if (AdUtil.isSmallBannerEnable() && !isPor) {
                    mLayoutParams = new RelativeLayout.LayoutParams(Tools.dp2px(mInsActivity, 320), Tools.dp2px(mInsActivity, 50));
                } else {
                    mLayoutParams = new RelativeLayout.LayoutParams(Math.min(Tools.getWindowSize(mInsActivity).width, Tools.getWindowSize(mInsActivity).height), Tools.dp2px(mInsActivity, 50));
                }
                mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                mNativeLayout.setLayoutParams(mLayoutParams);
                // Starts hidden. hideAd sets it to GONE again, and showAd passes it to
                // AdUtil.calculateBottomAdHidden.
                mNativeLayout.setVisibility(View.GONE);
                mLayout.addView(mNativeLayout);
            }
        });
        UnityHelper.initSdk(activity, mAppK);
    }

    @Override
    public void showAd(final Object[] objects) {
        super.showAd(objects);
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner is built and loaded only on the first show. Later calls only update
                // the container through AdUtil, and reloads come from onUpdateTimer.
                if (mBannerView == null) {
                    // The Unity banner asks for 320 by 50 and fills the container through its
                    // FILL_PARENT params.
                    mBannerView = new BannerView(mInsActivity, mPlacementId, new UnityBannerSize(320, 50));
                    mBannerView.setListener(mListener);
                    RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    mBannerView.setLayoutParams(mLayoutParams);
                    mNativeLayout.removeAllViews();
                    mNativeLayout.addView(mBannerView);
                    loadAd_();
                }
                // The first argument, turned into a string, picks the layout type, and "none" is
                // used when no arguments are given.
                String type = "none";
                if (objects != null && objects.length > 0) {
                    type = String.valueOf(objects[0]);
                }
                AdUtil.calculateBottomAdHidden(mInsActivity, mNativeLayout, type);
            }
        });
    }

    /**
     * Needs mBannerView to be set. It sets mLoading, which makes onUpdateTimer skip every tick
     * until the flag is cleared, and it restarts the no-ad tick count.
     */
    final void loadAd_() {
        sendRequestEvent();
        mLoading = true;
        mTime = 0;
        mBannerView.load();
    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        if (mBannerView == null) {
            return;
        }
        if (mLoading) {
            return;
        }
        boolean isRefresh = false;
        // mAdReady is compared as the string "true".
        if ("true".equals(mAdReady)) {
            long time_ = System.currentTimeMillis();
            // With a discard time of 60000 ms, an ad loaded 61 s ago triggers a reload, and
            // mLoadedTime moves to now so the next reload waits another full period.
            if (time_ - mLoadedTime > getDiscardTime()) {
                isRefresh = true;
                mLoadedTime = time_;
            }
        } else {
            mTime++;
            // With a refresh count of 30, a reload fires on the 30th tick without a ready ad.
            if (mTime >= AdUtil.mBannerRefreshTime) {
                isRefresh = true;
                mTime = 0;
            }
        }
        if (mNativeLayout != null && mNativeLayout.getVisibility() == View.VISIBLE) {
            mShowTime++;
            // The strict comparison means a reload after refresh count plus one visible ticks: 31
            // when the count is 30. This check can fire even while an ad is ready.
            if (mShowTime > AdUtil.mBannerRefreshTime) {
                isRefresh = true;
                mShowTime = 0;
            }
        }

        // The reload is posted to the UI thread because it touches the banner view.
        if (isRefresh) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAd_();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If init never built the container, this returns before UnityHelper.destroy and before
        // any banner cleanup.
        if (mNativeLayout == null) {
            return;
        }
        mNativeLayout.removeAllViews();
        // UnityHelper.destroy clears the shared state for every Unity ad view, not just this
        // banner.
        UnityHelper.destroy();
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
    }

    @Override
    public void hideAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding keeps the banner and its timer reloads. Only the visible-tick count stops
                // growing while the container is GONE.
                if (mNativeLayout != null) {
                    mNativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    BannerView.IListener mListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            adLoaded(true);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            logMessage(BannerView.class.getSimpleName(), 0, bannerErrorInfo.errorMessage);
            adLoadFailed();
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            adClicked();
        }

    };
}
