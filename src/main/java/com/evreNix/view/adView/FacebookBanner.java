/*
 * Shows a Facebook Audience Network banner whose request is decided by header bidding. loadBanner
 * asks BiddingHelper for a bid and passes either the bid payload or none to createBanner.
 * createBanner builds a hidden wrapper layout and the AdView once, then reuses the same load
 * config for every load. The pending bid notification waits in mBidResponse until a visible load
 * or a failed load reports a win or a loss. The timer, clicks and showAd all lead back to
 * loadBanner.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.BiddingHelper;
import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.internal.plugin.R;

class FacebookBanner extends AdViewBase {
    AdView mBottomBannerAdView;
    RelativeLayout mWrappedLayout;
    /**
     * mTime counts timer ticks while no ready ad is held. mShowTime counts ticks while the wrapper
     * is visible and is reset on each successful load.
     */
    private int mTime = 0;
    int mShowTime = 0;
    BidWithNotification mBidResponse = null;
    /**
     * Set to false after a click starts a reload and back to true on the next load result, so
     * repeated clicks on one ad start only one reload.
     */
    boolean mShouldRefresh = true;

    private AdView.AdViewLoadConfigBuilder mLoadConfigBuilder;

    FacebookBanner(AdInfoData data, String mediationId) {
        super(data, mediationId);
    }

    @Override
    public void init(Activity activity, RelativeLayout viewGroup) {
        super.init(activity, viewGroup);
        FacebookHelper.init(activity);
    }

    @Override
    public void onDestroy() {
        // The AdView is destroyed and the helper flag reset before the base teardown, so the next
        // init runs the SDK setup again.
        if (mBottomBannerAdView != null) {
            mBottomBannerAdView.destroy();
        }
        FacebookHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void showAd(final Object[] arg) {
        super.showAd(arg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When arg[0] is present it is passed as text to AdUtil.calculateBottomAdHidden.
                // The default "none" also means no win is reported for a pending bid.
                String wp = "none";
                if (arg != null && arg.length > 0)
                    wp = String.valueOf(arg[0]);
                // The first show, when no banner exists yet, starts the bidding load; later shows
                // reuse the existing AdView.
                if (mBottomBannerAdView == null) loadBanner(true);
                AdUtil.calculateBottomAdHidden(mInsActivity, mWrappedLayout, wp);
                if (!"none".equals(wp)) biddingNotify(true);
            }
        });
    }

    @Override
    public void failedToBiding(){
        biddingNotify(false);
    }

    final void loadBanner(boolean isBid) {
        // The call is skipped while a bid request is already running or when no origin id is
        // configured.
        if (mRequestBidding || TextUtils.isEmpty(getOriginAdId())) return;
        recordBidding();
        BiddingHelper.requestHeaderBidding(mInsActivity, getOriginAdId(), FacebookAdBidFormat.BANNER_HEIGHT_50, new BiddingHelper.BiddingListener() {
            @Override
            public void loadNormalAd(final String bidId) {
                // A normal load has no bid to notify, so the pending notification is cleared and
                // mRealPrice is set to -1.
                mBidResponse = null;
                biddingRequestNormal(bidId);
                mRealPrice = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createBanner(bidId, null);
                    }
                });
            }

            @Override
            public void loadBiddingAd(final String bidId, final BidWithNotification notification) {
                // The price is divided by 100 for both the bidding report and mRealPrice; for
                // example, 250 becomes 2.5.
                biddingRequestSuccess(bidId, (double)notification.getPrice() / 100);
                mBidResponse = notification;
                mRealPrice = (double)notification.getPrice() / 100;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createBanner(bidId, notification.getPayload());
                    }
                });
            }

            @Override
            public void onError(String bidId, int code, String msg) {
                logMessage(AdView.class.getName(), code, msg);
                biddingRequestError(bidId);
                mRealPrice = 0;
                isBidding = true;
            }
        });
    }

    final void createBanner(String bidId, String payload) {
        // Only one load runs at a time: a call made during loading is ignored, together with the
        // payload it carried.
        if (isLoading()) return;
        recordLoading();
        if (mWrappedLayout == null) {
            DisplayMetrics displayMetrics = mInsActivity.getResources().getDisplayMetrics();
            RelativeLayout.LayoutParams params;
            // 小横幅
            if (AdUtil.isSmallBannerEnable()) {
                float width = mInsActivity.getResources().getDimension(R.dimen.banner_size_width);
                float height = mInsActivity.getResources().getDimension(R.dimen.banner_size_height);
                params = new RelativeLayout.LayoutParams((int) width, (int) height);
            } else
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50 * displayMetrics.density));
            mWrappedLayout = new RelativeLayout(mInsActivity);
            mWrappedLayout.setLayoutParams(params);
            mWrappedLayout.setVisibility(View.GONE);
            mLayout.addView(mWrappedLayout);
        }

        if (mBottomBannerAdView == null) {
            // The AdView is created with the bidId of the first load and kept; later loads reuse
            // it with a new config.
            mBottomBannerAdView = new AdView(mInsActivity, bidId, AdSize.BANNER_HEIGHT_50);
            mWrappedLayout.addView(mBottomBannerAdView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomBannerAdView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mLoadConfigBuilder = mBottomBannerAdView.buildLoadAdConfig();
            mLoadConfigBuilder.withAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    logMessage(AdView.class.getName(), adError.getErrorCode(), adError.getErrorMessage());
                    adLoadFailed(); // 加载失败回调
                    mShouldRefresh = true;
                    // A failed load reports a loss for any pending bid.
                    failedToBiding();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adLoaded(true); // 加载完成回调
                    mShouldRefresh = true;
                    mBottomBannerAdView.setVisibility(View.VISIBLE);
                    mShowTime = 0;
                    // A win is reported right away only if the wrapper is already visible;
                    // otherwise it waits for showAd.
                    if (mWrappedLayout.getVisibility() == View.VISIBLE) biddingNotify(true);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    adClicked(); //点击分析
                    if (mShouldRefresh) {
                        mShouldRefresh = false;
                        mBottomBannerAdView.setVisibility(View.GONE);
                        loadBanner(true);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
        sendRequestEvent();
        // The same builder is reused, so the payload is set on every load, null for normal loads.
        mLoadConfigBuilder.withBid(payload);
        mBottomBannerAdView.loadAd(mLoadConfigBuilder.build());

    }

    @Override
    public void onUpdateTimer() {
        // 正在reloading 不再走自身的刷新
        if (mLoading) return;
        if (mBottomBannerAdView != null && mWrappedLayout != null) {
            // 已就绪但未显示时不刷新
            if ("true".equals(mAdReady) && mWrappedLayout.getVisibility() != View.VISIBLE) return;
            // reload机制
            boolean needReload = false;
            // A ready ad older than getDiscardTime() milliseconds is reloaded. mLoadedTime is
            // moved to now so the next tick does not ask for the reload again.
            if ("true".equals(mAdReady)) {
                long time = System.currentTimeMillis();
                if (time - mLoadedTime > getDiscardTime()) {
                    needReload = true;
                    mLoadedTime = time;
                }
            } else {
                mTime++;
                // Without a ready ad, a reload is requested every AdUtil.mBannerRefreshTime ticks.
                if (mTime >= AdUtil.mBannerRefreshTime) {
                    mTime = 0;
                    needReload = true;
                }
            }
            // 重开机制
            if (mWrappedLayout != null && mWrappedLayout.getVisibility() == View.VISIBLE) {
                mShowTime++;
                // The check is strictly greater-than, so with a refresh time of 30 a visible
                // banner reloads on its 31st tick, one tick after the not-ready counter would.
                if (mShowTime > AdUtil.mBannerRefreshTime) {
                    mShowTime = 0;
                    needReload = true;
                }
            }

            if (needReload)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner(true);
                    }
                });
        }
    }

    @Override
    public void hideAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWrappedLayout != null)
                    mWrappedLayout.setVisibility(View.GONE);
            }
        });
    }

    final void biddingNotify(final boolean win) {
        // The pending bid is copied to a local and the field is cleared, so each bid gets at most
        // one win or loss. The notification itself runs on a new thread, off the UI thread.
        final BidWithNotification tempBidResponse = mBidResponse;

        if (tempBidResponse != null) {
            try {
                mBidResponse = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (win) tempBidResponse.notifyWin();
                        else tempBidResponse.notifyLoss();
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
