/*
 * Shows a MoPub banner at the bottom of the layout. The first showAd builds the MoPubView on the
 * UI thread, sizes it, attaches a listener, adds it hidden and starts the first load through
 * loadAd_. Every showAd then places or hides the banner with AdUtil.calculateBottomAdHidden and
 * saves the resulting visibility in mVisibility. The load callback reapplies that value, and
 * hideAd and onDestroy reset it. onUpdateTimer drives reloads: after a successful load it waits
 * for the discard time, otherwise it counts ticks.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.calbetor.lib.base.Tools;

/**
 * MoPub BANNER广告
 */
class MopubBanner extends AdViewBase {

    /**
     * Stays null until the first showAd; onDestroy destroys and nulls it, so the next showAd
     * builds a new view.
     */
    MoPubView mBottomBannerAdView;// MoPub Banner
    /**
     * Counts timer ticks while no ad is ready; loadAd_ resets it to 0.
     */
    private int mTime = 0;
    /**
     * The visibility to reapply after each load; it starts as GONE, so a banner that loads before
     * any positioning stays hidden.
     */
    int mVisibility = View.GONE;

    MopubBanner(AdInfoData adInfoData, String adId) {
        super(adInfoData, adId);
    }

    @Override
    public void init(Activity insActivity, RelativeLayout layout) {
        super.init(insActivity, layout);
        // Only the first MopubHelper.init call takes effect until MopubHelper.onDestroy, so this
        // ad id configures the SDK only if it comes first.
        MopubHelper.init(insActivity, getAdId());
    }

    @Override
    public String isReady() {
        // Returns the base class's mAdReady string as is; onUpdateTimer compares the same field
        // with "true".
        return mAdReady;
    }

    @Override
    public void showAd(final Object[] param) {
        super.showAd(param);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBottomBannerAdView == null) {
                        mBottomBannerAdView = new MoPubView(mInsActivity);
                        mBottomBannerAdView.setAdUnitId(getAdId());
                        RelativeLayout.LayoutParams lp = null;
                        // The fixed 320x50 dp size is used only in landscape with small banners
                        // enabled. Otherwise the width is the shorter window side, e.g. 1080 for a
                        // 1080x1920 window, and the height is 50 dp.
                        if (AdUtil.isSmallBannerEnable() && !Tools.isPortrait(mInsActivity)) {
                            // 横屏情况下 小尺寸的banner广告
                            lp = new RelativeLayout.LayoutParams(
                                    Tools.dp2px(mInsActivity, 320), Tools.dp2px(mInsActivity, 50));
                        } else {
                            lp = new RelativeLayout.LayoutParams(
                                    Math.min(Tools.getWindowSize(mInsActivity).width,Tools.getWindowSize(mInsActivity).height),
                                    Tools.dp2px(mInsActivity, 50));
                        }
                        mBottomBannerAdView.setLayoutParams(lp);
                        mBottomBannerAdView.setBannerAdListener(new MoPubView.BannerAdListener() {
                            @Override
                            public void onBannerLoaded(MoPubView banner) {
                                adLoaded(true);
                                // Reapplies the last positioned visibility, so a refresh neither
                                // reveals a hidden banner nor hides a shown one.
                                mBottomBannerAdView.setVisibility(mVisibility);
                            }

                            @Override
                            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                                // The error enum's hashCode serves as the numeric code and its
                                // toString as the message.
                                logMessage(MoPubView.class.getName(),errorCode.hashCode(),errorCode.toString());
                                adLoadFailed();
                            }

                            @Override
                            public void onBannerClicked(MoPubView banner) {
                                adClicked();
                            }

                            @Override
                            public void onBannerCollapsed(MoPubView banner) {}

                            @Override
                            public void onBannerExpanded(MoPubView banner) {}

                        });
                        mLayout.addView(mBottomBannerAdView);
                        // The view is added as GONE; only the positioning call below and later
                        // loads decide whether it appears.
                        mBottomBannerAdView.setVisibility(View.GONE);
                        loadAd_();
                    }
                    // With no parameters the position stays "none". param[0] goes through
                    // String.valueOf, so a null element becomes the string "null".
                    String positionStr = "none";// 默认none，不动
                    if (param != null && param.length > 0) {
                        positionStr = String.valueOf(param[0]);
                    }
                    AdUtil.calculateBottomAdHidden(mInsActivity, mBottomBannerAdView, positionStr);
                    // Saves the visibility chosen by positioning so that onBannerLoaded can
                    // restore it after each reload.
                    mVisibility =  mBottomBannerAdView.getVisibility();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Callers run this on the UI thread with the view already built; it refreshes consent, resets
     * the tick counter and marks loading after starting the request.
     */
    final void loadAd_() {
        MopubHelper.refreshUserConsent();
        mTime = 0;
        sendRequestEvent();
        mBottomBannerAdView.loadAd();
        mLoading = true;
    }

    @Override
    public void onUpdateTimer() {
        if (mBottomBannerAdView == null) {
            return;
        }
        // No refresh is decided while a request is still in flight.
        if (mLoading) {
            return;
        }
        // 上次广告拉取成功了就判断是否可以刷新
        boolean needRefresh = false;
        // Once an ad is ready, refresh waits for the discard time, e.g. with a discard time of
        // 30000 a banner loaded 31000 ms ago reloads and mLoadedTime moves to now.
        if ("true".equals(mAdReady)) {
            long now = System.currentTimeMillis();
            // 周期大于设置的再刷新
            if(now - mLoadedTime > getDiscardTime()){
                needRefresh = true;
                mLoadedTime = now;
            }
        } else {
            // Without a ready ad, each tick counts up; with mBannerRefreshTime 3 the third tick
            // triggers a reload and the count starts over.
            if (++mTime >= AdUtil.mBannerRefreshTime) {
                needRefresh = true;
                mTime = 0;
            }
        }
        if (needRefresh) {
            // The reload is posted to the UI thread like every other access to the view.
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
                    if (mBottomBannerAdView != null) {
                        mBottomBannerAdView.setVisibility(View.GONE);
                        // Hiding also updates mVisibility, so a banner that loads later stays
                        // hidden.
                        mVisibility =  mBottomBannerAdView.getVisibility();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            if (mBottomBannerAdView != null) {
                mBottomBannerAdView.destroy();
                mBottomBannerAdView = null;
                // The saved visibility goes back to GONE, so a banner rebuilt later starts hidden.
                mVisibility =View.GONE;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
