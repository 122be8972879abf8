/*
 * Shows a bottom banner through an AppLovin MAX ad view kept in its own container. The constructor
 * splits the ad id into an SDK key and a placement. init starts the shared SDK and adds a hidden
 * container to mLayout. showAd creates and loads the view and passes the container to
 * AdUtil.calculateBottomAdHidden. onUpdateTimer reloads the same view when a ready ad has outlived
 * getDiscardTime(), or when no ad has arrived after AdUtil.mBannerRefreshTime ticks.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.calbetor.lib.base.Tools;

class ApplovinMaxBanner extends AdViewBase {
    /**
     * Counts ticks that pass without a ready ad; reset to zero at each reload.
     */
    private int mTime = 0;
    MaxAdView mBannerAdView;
    private String mAppK, mPlacementId;
    RelativeLayout mNativeLayout;

    ApplovinMaxBanner(AdInfoData data, String id) {
        super(data, id);

        // keys[0] serves as the SDK key and keys[1] as the placement id.
        String[] keys = spiltID(2, getAdId());

        mAppK = keys[0];

        mPlacementId = keys[1];
    }

    @Override
    public void init(final Activity activity, RelativeLayout layout) {
        super.init(activity, layout);
        if (!TextUtils.isEmpty(mAppK)) ApplovinMaxHelper.init(activity, mAppK);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeLayout = new RelativeLayout(mInsActivity);
                // Width is the shorter window side and height is 50 dp, so a 1080 x 2340 window
                // gives 1080 px in either orientation. The container starts GONE.
                int min = Math.min(Tools.getWindowSize(mInsActivity).width, Tools.getWindowSize(mInsActivity).height);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(min, Tools.dp2px(mInsActivity, 50f));
                mNativeLayout.setLayoutParams(params);
                mNativeLayout.setVisibility(View.GONE);
                mLayout.addView(mNativeLayout);
            }
        });
    }

    @Override
    public void showAd(final Object[] data) {
        super.showAd(data);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBannerAdView == null) {
                        loadAd_();
                    }
                    //计算contentView大小
                    String cName = "none";
                    // The first data element, as text, names the current content for AdUtil; with
                    // no data "none" is used.
                    if (data != null && data.length > 0) {
                        Object o = data[0];
                        cName = String.valueOf(o);
                    }
                    AdUtil.calculateBottomAdHidden(mInsActivity, mNativeLayout, cName);
                } catch (Exception ignored) {
                    if (mBannerAdView != null) adLoadFailed();
                }
            }
        });
    }

    /**
     * Must run on the UI thread after init's task has created mNativeLayout, because the new view
     * is added to it. The view is created only once, and each later call reloads that same view,
     * which is how refreshes happen.
     */
    final void loadAd_() {
        if (hasUsefulAd()) return;
        if (isLoading()) return;
        if (mBannerAdView == null) {
            MaxAdView mBannerAdView = new MaxAdView(mPlacementId, ApplovinMaxHelper.getApplovinSdk(mAppK, mInsActivity), mInsActivity);
            this.mBannerAdView = mBannerAdView;
            mNativeLayout.addView(mBannerAdView);
            mBannerAdView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    if (ad != null) {
                        // The price is revenue times 1000, so a revenue of 0.002 gives 2.0 for
                        // both the bid report and mRealPrice.
                        biddingRequestSuccess(getAdId(), ad.getRevenue() * 1000);
                        mRealPrice = ad.getRevenue() * 1000;
                        adLoaded();
                    } else {
                        biddingRequestError(getAdId());
                        adLoadFailed();
                    }
                }

                @Override
                public void onAdLoadFailed(String s, int i) {
                    biddingRequestError(getAdId());
                    adLoadFailed();
                    logMessage(MaxAdView.class.getName(), i, "onAdLoadFailed");
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {

                }

                @Override
                public void onAdClicked(MaxAd maxAd) {

                }

                @Override
                public void onAdExpanded(MaxAd maxAd) {

                }

                @Override
                public void onAdCollapsed(MaxAd maxAd) {

                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, int i) {

                }
            });
        }
        recordLoading();
        mBannerAdView.loadAd();
    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();

        if (mBannerAdView == null) return;
        if (mLoading) return;
        boolean nR = false;
        // A ready ad is replaced once its age passes getDiscardTime(), and the age restarts from
        // now. Otherwise, with mBannerRefreshTime at 30, the thirtieth tick without an ad triggers
        // a reload.
        if ("true".equals(mAdReady)) {
            long c = System.currentTimeMillis();
            if (c - mLoadedTime > getDiscardTime()) {
                nR = true;
                mLoadedTime = c;
            }
        } else {
            mTime++;
            if (mTime >= AdUtil.mBannerRefreshTime) nR = true;
        }
        if (nR) {
            mTime = 0;
            // loadAd_ adds views, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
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
                try {
                    if (mNativeLayout != null) {
                        mNativeLayout.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (mBannerAdView != null) {
                mBannerAdView.destroy();
                mBannerAdView = null;
            }
        } catch (Exception ignored) {
        }

        // ApplovinMaxHelper state is static and shared by every AppLovin ad class here, so this
        // call resets it for all of them.
        ApplovinMaxHelper.destroy();
    }
}
