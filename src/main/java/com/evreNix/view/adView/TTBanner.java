/*
 * Shows a bottom banner from the ad SDK inside a FrameLayout that init adds, hidden, to the host
 * RelativeLayout. init starts the SDK and builds the 320x50 ad slot. The first showAd creates the
 * native loader through loadNewNativeAd, and onUpdateTimer then asks for fresh banners. A loaded
 * ad goes through bindAdListener and render(). onRenderSuccess swaps the new view into the
 * container, destroys the banner it replaces and reports success to the base class. Clicks and
 * dislikes hide or clear the banner and request another one.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calbetor.lib.base.Tools;

import java.util.List;

public class TTBanner extends AdViewBase {
    /**
     * The view from the last successful render; onAdClicked hides it.
     */
    View mBannerView;
    TTAdNative mTTAdNative;

    /**
     * Created on the UI thread in init. showAd passes it to AdUtil.calculateBottomAdHidden, and
     * each successful render replaces its single child.
     */
    FrameLayout mNativeLayout;
    /**
     * The ad whose view is on screen. It is kept so it can be destroyed when a newer render
     * replaces it, or in onDestroy.
     */
    TTNativeExpressAd mExpressAd;
    private AdSlot mAdSlot;
    /**
     * Allows one click-triggered reload per shown banner: a click clears it, and onAdShow,
     * onRenderSuccess or onRenderFail set it again.
     */
    boolean mShouldRefresh = true;
    /**
     * Counts timer ticks while no ad is ready; it goes back to 0 whenever onUpdateTimer triggers a
     * load.
     */
    private int mTime;

    //不喜欢回调：清空后重新加载
    TTAdDislike.DislikeInteractionCallback callback = new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onSelected(int i, String s) {
            mNativeLayout.removeAllViews();
            loadNewNativeAd();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onRefuse() {

        }
    };

    private String mAppK;
    private String mPlacementId;

    /**
     * The ad id is split into two parts, the app key first and the placement id second.
     */
    TTBanner(AdInfoData data, String channelAdId) {
        super(data, channelAdId);
        String[] ids = spiltID(2, getAdId());
        mAppK = ids[0];
        mPlacementId = ids[1];
    }

    @Override
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);

        // With either part empty, no container or ad slot is created, and loadNewNativeAd reports
        // failure for an empty placement id.
        if (TextUtils.isEmpty(mPlacementId) || TextUtils.isEmpty(mAppK))
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeLayout = new FrameLayout(mInsActivity);
                // Width is the shorter screen side, so the banner also fits in landscape. Height
                // keeps the 320:50 ratio, e.g. a side of 1080 gives a height of 1080*50/320 = 168.
                int height = Math.min(Tools.getWindowSize(mInsActivity).width, Tools.getWindowSize(mInsActivity).height);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height * 50 / 320);

                mNativeLayout.setLayoutParams(params);
                mNativeLayout.setVisibility(View.GONE);
                mLayout.addView(mNativeLayout);
            }
        });

        // The SDK is initialised before any slot is built or any loader is created.
        TTAdHelper.doInit(mInsActivity, mAppK);

        mAdSlot = new AdSlot.Builder()
                .setCodeId(mPlacementId)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(320, 50) //期望模板广告view的size
                .setSupportDeepLink(true)
                .build();

    }

    /**
     * Starts one banner request; the result arrives in loadListener. isLoading drops overlapping
     * calls, and the native loader is created on first use only.
     */
    public void loadNewNativeAd() {
        if (TextUtils.isEmpty(mPlacementId)) {
            adLoadFailed();
            return;
        }

        if (isLoading())
            return;
        recordLoading();

        if (mTTAdNative == null)
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(mInsActivity);
        sendRequestEvent();
        mTTAdNative.loadBannerExpressAd(mAdSlot, loadListener);
    }

    @Override
    public void showAd(final Object[] args) {
        super.showAd(args);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mTTAdNative is only created inside loadNewNativeAd, so the first show triggers
                // the first request.
                if (mTTAdNative == null)
                    loadNewNativeAd();

                // The position is the string form of the first argument, or "none" when there is
                // none.
                String position = args != null && args.length > 0 ? String.valueOf(args[0]) : "none";

                AdUtil.calculateBottomAdHidden(mInsActivity, mNativeLayout, position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are removed before the express ad is destroyed, so no destroyed ad view stays
        // attached.
        if (mNativeLayout != null)
            mNativeLayout.removeAllViews();
        if (mExpressAd != null) {
            mExpressAd.destroy();
            mExpressAd = null;
        }

        TTAdHelper.onDestroy();
    }

    @Override
    public void onUpdateTimer() {
        // Skips ticks while a request is in flight, so no second load starts.
        if (mLoading)
            return;
        boolean needLoad = false;
        if ("true".equals(mAdReady)) {
            long currentTime = System.currentTimeMillis();
            // A ready ad older than getDiscardTime is reloaded. mLoadedTime is reset so the
            // following ticks don't fire again straight away.
            if (currentTime - mLoadedTime > getDiscardTime()) {
                needLoad = true;
                mLoadedTime = currentTime;
            }
        } else {
            // Without a ready ad, a load fires on the tick where the count reaches
            // AdUtil.mBannerRefreshTime, e.g. the 30th tick for a value of 30.
            if (++mTime >= AdUtil.mBannerRefreshTime) {
                needLoad = true;
            }
        }
        if (needLoad) {
            mTime = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadNewNativeAd();
                }
            });
        }
    }

    @Override
    public void hideAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeLayout != null)
                    mNativeLayout.setVisibility(View.GONE);
            }
        });
    }

    private TTAdNative.NativeExpressAdListener loadListener = new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int code, String message) {
            logMessage(TTBannerAd.class.getSimpleName(), code, message);
            adLoadFailed();
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // An empty or null result counts as a load failure.
            if (ads == null || ads.size() == 0) {
                adLoadFailed();
                return;
            }
            // The slot requests a single ad, so only the first is used.
            TTNativeExpressAd ad = ads.get(0);
            //控制下刷新时间
            ad.setSlideIntervalTime(AdUtil.mBannerRefreshTime * 1000);
            bindAdListener(ad);
            ad.setDislikeCallback(mInsActivity, callback);

            // Rendering is asynchronous; the outcome arrives in onRenderSuccess or onRenderFail.
            ad.render();
        }
    };


    /**
     * Ties one express ad's lifecycle to this banner: display on render, reload on click, cleanup
     * on failure.
     */
    final void bindAdListener(final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // After a click the banner is hidden, and at most one replacement is requested
                // until the next show.
                mBannerView.setVisibility(View.GONE);
                if (mShouldRefresh)
                    loadNewNativeAd();
                mShouldRefresh = false;
            }

            @Override
            public void onAdShow(View view, int type) {
                mShouldRefresh = true;
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                logMessage(TTBannerAd.class.getSimpleName(), code, msg);
                adLoadFailed();
                mShouldRefresh = true;
                // A failed ad is destroyed unless it is the one currently displayed.
                if (ad != mExpressAd)
                    ad.destroy();
            }

            @Override
            public void onRenderSuccess(final View view, float v, float v1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swap runs on the UI thread because the callback may come from
                        // another thread.
                        mNativeLayout.removeAllViews();

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;
                        mBannerView = view;
                        // The previous ad is destroyed only when a different ad takes its place,
                        // so re-rendering the same ad keeps it alive.
                        if (mExpressAd != null && mExpressAd != ad)
                            mExpressAd.destroy();
                        mExpressAd = ad;
                        view.setLayoutParams(layoutParams);
                        mNativeLayout.removeAllViews();
                        mNativeLayout.addView(view);
                        // Success is reported only after the view is attached to the container.
                        adLoaded(true);

                        mShouldRefresh = true;
                        mBannerView.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
    }
}
