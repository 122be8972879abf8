/*
 * Shows a HyBid banner with bid price reporting inside a hidden 320 by 50 dp container added to
 * the host layout. init splits the ad id into app key and placement, starts the SDK and builds the
 * container. The first showAd creates the banner view and calls loadAd_. Each onUpdateTimer tick
 * then decides whether to reload: an expired loaded ad, an unloaded ad that has waited long
 * enough, or a visible banner shown for a full refresh period. The listener turns load results
 * into a bid price and the base's loaded or failed events.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.calbetor.lib.base.Tools;

import net.pubnative.lite.sdk.views.HyBidBannerAdView;
import net.pubnative.lite.sdk.views.PNAdView;

import java.math.BigDecimal;

class PubNativeBanner extends AdViewBase {

    HyBidBannerAdView mBottomBannerAdView;

    /**
     * Counts timer ticks while no ad is ready; loadAd_ and each refresh reset it to 0.
     */
    private int mTime;

    /**
     * Counted only on ticks when the container is visible, and reset to 0 whenever it triggers a
     * refresh.
     */
    private int spendTime;//已广告显示时间

    private String mAppKey;
    private String mPlacementId;

    RelativeLayout mNativeLayout;

    PubNativeBanner(AdInfoData mAdInfoData, String network) {
        super(mAdInfoData, network);
    }

    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);

        // The ad id holds two parts: index 0 is the app key and index 1 the placement id.
        String[] array = spiltID(2, getAdId());
        mAppKey = array[0];
        mPlacementId = array[1];
        // With no app key neither the SDK nor the container is set up, so mNativeLayout stays null
        // and later show calls return early.
        if (!TextUtils.isEmpty(mAppKey)) {
            PubNativeHelper.init(activity, mAppKey);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNativeLayout = new RelativeLayout(mInsActivity);
                    RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(Tools.dp2px(mInsActivity, 320.0F), Tools.dp2px(mInsActivity, 50.0F));
                    mNativeLayout.setLayoutParams(ps);
                    mNativeLayout.setVisibility(View.GONE);
                    mLayout.addView(mNativeLayout);
                }
            });
        }
    }

    @Override
    public void showAd(final Object... os) {
        super.showAd(os);
        // With no placement id there is nothing to load, so only the base bookkeeping runs.
        if (TextUtils.isEmpty(mPlacementId)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeLayout == null) return;
                // The view is created on the first show, and that show also starts the first load;
                // later shows reuse the view and leave reloading to the timer.
                if (mBottomBannerAdView == null) {
                    mBottomBannerAdView = new HyBidBannerAdView(mInsActivity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mBottomBannerAdView.setLayoutParams(params);
                    mNativeLayout.addView(mBottomBannerAdView);

                    loadAd_();
                }
                String from = "none";
                // The first argument, if any, is passed on as text naming where the show came
                // from, with "none" as the default.
                if (os != null && os.length > 0) {
                    from = String.valueOf(os[0]);
                }
                AdUtil.calculateBottomAdHidden(mInsActivity, mNativeLayout, from);
            }
        });
    }

    final void loadAd_() {
        // A load already running wins, so first shows and timer refreshes do not stack requests.
        if (isLoading()) return;
        if (TextUtils.isEmpty(mPlacementId)) {
            adLoadFailed();
            return;
        }
        mTime = 0;
        sendRequestEvent();
        recordLoading();
        mBottomBannerAdView.load(mPlacementId, mListener);
    }

    private PNAdView.Listener mListener = new PNAdView.Listener() {

        @Override
        public void onAdLoaded() {
            // Bid points are divided by 1000 and rounded half up (BigDecimal mode 4) to three
            // decimals, so 1234 points give 1.234 and 1500 give 1.5.
            mCachePrice = new BigDecimal(mBottomBannerAdView.getBidPoints() / 1000.0d).setScale(3, 4).doubleValue();
            mRealPrice = mCachePrice;
            biddingRequestSuccess(getAdId(), mRealPrice);
            adLoaded();
        }

        @Override
        public void onAdImpression() {

        }

        @Override
        public void onAdLoadFailed(Throwable error) {
            biddingRequestError(getAdId());
            adLoadFailed();
            logMessage(HyBidBannerAdView.class.getName(), 1, error.toString());
        }

        @Override
        public void onAdClick() {
            adClicked();
        }
    };

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        // Nothing refreshes until there is a placement, a first show has created the view, and no
        // load is running.
        if (TextUtils.isEmpty(mPlacementId)) return;
        if (mBottomBannerAdView == null) return;
        if (mLoading) return;
        boolean needRefresh = false;
        if ("true".equals(mAdReady)) {
            //可见或不可见时超时都要刷新
            long currentTimeMillis = System.currentTimeMillis();
            // A loaded ad older than getDiscardTime is refreshed whether or not it is visible;
            // moving mLoadedTime forward stops the next tick firing again at once.
            if (currentTimeMillis - mLoadedTime <= getDiscardTime()) {
                //没有超时
            } else {
                needRefresh = true;
                mLoadedTime = currentTimeMillis;
            }
        } else {
            // While no ad is ready each tick adds one to mTime; with a refresh time of 30, the
            // 30th tick since the last load asks for a new one.
            if (++mTime < AdUtil.mBannerRefreshTime) {

            } else {
                needRefresh = true;
            }
        }
        if (mNativeLayout != null) {
            // Separately, a visible banner is replaced after a full refresh period of visible
            // ticks, even if its ad is still fresh.
            if (mNativeLayout.getVisibility() == View.VISIBLE) {
                if (++spendTime >= AdUtil.mBannerRefreshTime) {
                    spendTime = 0;
                    needRefresh = true;
                }
            }
        }
        if (needRefresh) {
            // mTime is cleared before the UI-thread load, so the wait restarts whichever condition
            // fired.
            mTime = 0;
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
                // mNativeLayout is null when init skipped it, and the catch absorbs the exception
                // this raises.
                try {
                    mNativeLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view exists only if showAd ran; clearing the helper flag lets a later init run SDK
        // setup again.
        if (mBottomBannerAdView != null) {
            mBottomBannerAdView.destroy();
        }
        PubNativeHelper.onDestroy();
    }
}
