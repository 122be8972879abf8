/*
 * Shows a Chartboost banner inside a container that init adds to the parent layout. showAd creates
 * and caches the ChartboostBanner on first use, then shows it only when cached and when the area
 * logic leaves the container visible. onUpdateTimer schedules reloads through loadAd_.
 * ChartBoostLocalBannerListener reports cache, show and click results back and triggers a reload
 * after a click. hideAd hides the container and stops auto-refresh.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.chartboost.sdk.Banner.BannerSize;
import com.chartboost.sdk.ChartboostBanner;
import com.chartboost.sdk.ChartboostBannerListener;
import com.calbetor.lib.base.Tools;

class ChartBoostLocalBanner extends AdViewBase {
    RelativeLayout mNativeLayout;
    ChartboostBannerListener mListener = new ChartBoostLocalBannerListener(this);
    ChartboostBanner mBottomBannerAdView;
    String mPlacementId;
    private String mAppK;
    private String mAssign;
    boolean mShouldRefresh;
    private int mTime;

    /**
     * The ids are parsed in init, not here, so init must run before showAd or loadAd_.
     */
    ChartBoostLocalBanner(AdInfoData data, String id) {
        super(data, id);
    }

    @Override
    public void init(final Activity activity, RelativeLayout parent) {
        super.init(activity, parent);

        String[] ids = spiltID(3, getAdId());
        mAppK = ids[0];
        mAssign = ids[1];
        mPlacementId = ids[2];
        // Starts the shared SDK; the banner's own events come through its listener, not the
        // helper's map.
        ChartBoostHelper.init(activity, mAppK, mAssign);
        runOnUiThread(new Runnable() {
            public void run() {
                mNativeLayout = new RelativeLayout(mInsActivity);
                RelativeLayout.LayoutParams bannerPa;
                // Small mode uses a fixed 320x50 dp box. Otherwise the width is the shorter window
                // side and the height keeps a 320:50 ratio, e.g. a 1080 px side gives 1080*50/320
                // = 168 px.
                if (AdUtil.isSmallBannerEnable()) {
                    bannerPa = new RelativeLayout.LayoutParams(Tools.dp2px(mInsActivity, 320f), Tools.dp2px(mInsActivity, 50f));
                } else {
                    int minWidth = Math.min(Tools.getWindowSize(mInsActivity).width, Tools.getWindowSize(mInsActivity).height);
                    bannerPa = new RelativeLayout.LayoutParams(minWidth, minWidth * 50 / 320);
                }
                mNativeLayout.setLayoutParams(bannerPa);
                // The container stays hidden until showAd's area check decides to show it.
                mNativeLayout.setVisibility(View.GONE);
                mLayout.addView(mNativeLayout);
            }
        });
    }

    @Override
    public void showAd(final Object... values) {
        super.showAd(values);

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The banner is created and first cached on the first show. On that same call
                    // isCached is checked right after cache() was requested, so if the ad is not
                    // yet cached, adLoadFailed is reported.
                    if (mBottomBannerAdView == null) {
                        mBottomBannerAdView = new ChartboostBanner(mInsActivity, mPlacementId, BannerSize.fromInteger(0), mListener);
                        RelativeLayout.LayoutParams bannerPa = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT
                        );
                        bannerPa.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mBottomBannerAdView.setLayoutParams(bannerPa);
                        mNativeLayout.addView(mBottomBannerAdView);
                        loadAd_();
                    }
                    // The first argument names the screen area for the visibility check; without
                    // it, "none" is used.
                    String area = "none";
                    if (values != null && values.length > 0) {
                        area = String.valueOf(values[0]);
                    }
                    if (mBottomBannerAdView != null && mBottomBannerAdView.isCached()) {
                        AdUtil.calculateBottomAdHidden(mInsActivity, mNativeLayout, area);
                        // calculateBottomAdHidden may leave the container hidden. Then the banner
                        // is cached but not shown, and auto-refresh stays off.
                        if (mNativeLayout.getVisibility() == View.VISIBLE) {
                            mBottomBannerAdView.setAutomaticallyRefreshesContent(true);
                            mBottomBannerAdView.show();
                        }
                    } else {
                        adLoadFailed();
                    }
                } catch (Exception e) {
                    adLoadFailed();
                }
            }
        });
    }

    /**
     * Needs mBottomBannerAdView to be set, so callers reach it only after showAd has created the
     * banner. The loading guard prevents a second cache request.
     */
    final void loadAd_() {
        if (isLoading()) {
            return;
        }
        sendRequestEvent();
        mBottomBannerAdView.cache();
        recordLoading();
    }

    /**
     * Runs per timer tick. With a ready ad, a reload happens once it is older than
     * getDiscardTime(), and mLoadedTime is reset. Without one, mTime counts ticks up to
     * AdUtil.mBannerRefreshTime; e.g. with 30, the 30th tick without a ready ad triggers a reload.
     * mTime is reset after each reload.
     */
    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        if (mBottomBannerAdView == null) {
            return;
        }
        // No refresh is counted while a request is in flight, so the tick counter pauses too.
        if (mLoading) {
            return;
        }
        boolean needRefresh = false;
        if ("true".equals(mAdReady)) {
            long time = System.currentTimeMillis();
            if ((time - mLoadedTime) > getDiscardTime()) {
                mLoadedTime = time;
                needRefresh = true;
            }
        } else {
            mTime = mTime + 1;
            if (mTime >= AdUtil.mBannerRefreshTime) {
                needRefresh = true;
            }
        }
        if (needRefresh) {
            mTime = 0;
            runOnUiThread(new Runnable() {
                public void run() {
                    loadAd_();
                }
            });
        }
    }

    @Override
    public void hideAd() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Exceptions here are ignored, so hiding never reports a failure.
                try {
                    mNativeLayout.setVisibility(View.GONE);
                    if (mBottomBannerAdView != null) {
                        mBottomBannerAdView.setAutomaticallyRefreshesContent(false);
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
