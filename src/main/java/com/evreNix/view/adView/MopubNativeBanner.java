/*
 * Shows a MoPub native ad inside a hidden RelativeLayout added to the host layout, and lets the
 * user expand or collapse its media and bottom sections. init must run first: it sets up
 * MopubHelper and creates mNativeLayout on the UI thread, and loadNewNativeAd returns early until
 * both the activity and that layout exist. loadNewNativeAd builds one MoPubNative with a renderer
 * for the ad_unit_mopub layout on first use, then reuses it for every request. Each successful
 * load replaces the view inside mNativeLayout, and each failure schedules a delayed retry until
 * the try-cache limit is reached. isReady, showAd and the timer in onUpdateTimer can all start a
 * reload, and the visibility of arrow_down serves as the expanded/collapsed state.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.facebook.internal.plugin.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

class MopubNativeBanner extends AdViewBase {

    /**
     * Created on the first load and reused for every later request; onDestroy destroys it and sets
     * it back to null.
     */
    MoPubNative mMoPubNative;

    /**
     * Starts GONE; showAd hands it to AdUtil.calculateBottomAdHidden for placement, and hideAd
     * sets it GONE again.
     */
    RelativeLayout mNativeLayout;

    /**
     * View inflated for the most recently loaded ad; it stays null until the first successful
     * load, and onUpdateTimer does nothing while it is null.
     */
    View mNativeAdView;

    /**
     * Text that changeToTitle puts into the title view, and mBody is its counterpart for
     * changeToBody; both start empty.
     */
    private String mTitle = "";

    private String mBody = "";

    /**
     * Counts timer ticks in which the layout is visible but the media section is collapsed; reset
     * to zero on each reload.
     */
    int spendTime = 0;

    private boolean mNoFill = false;

    MopubNativeBanner(AdInfoData adInfoData, String adId) {
        super(adInfoData, adId);
    }

    @Override
    public void init(final Activity activity, final RelativeLayout layout) {
        super.init(activity, layout);

        MopubHelper.init(activity, getAdId());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeLayout = new RelativeLayout(mInsActivity);
                mNativeLayout.setVisibility(View.GONE);
                mLayout.addView(mNativeLayout);
            }
        });
    }

    public String isReady() {

        // Reloads here only after the automatic retries are used up, because onNativeFail keeps
        // retrying while the count is within the limit; for example, with a limit of 3, a count of
        // 4 means polling callers restart loading.
        if (mAdReady.equals("false") && m_currentTryCacheTimes > getTryCacheTimes()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadNewNativeAd();
                }
            });

        }

        return mAdReady;
    }

    public void onDestroy() {
        try {
            if (mMoPubNative != null) {
                mMoPubNative.destroy();
                mMoPubNative = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void showAd(final Object[] args) {
        super.showAd(args);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first show starts the first request; the layout is still positioned even
                    // if no ad view exists yet.
                    if (mMoPubNative == null) {
                        loadNewNativeAd();
                    }

                    // "none" when no argument is given; otherwise the string form of the first
                    // argument, so an Integer 5 becomes "5".
                    String text = "none";

                    if (args != null && args.length > 0) {
                        text = String.valueOf(args[0]);
                    }

                    AdUtil.calculateBottomAdHidden(mInsActivity, mNativeLayout, text);

                }catch (Exception e){

                }
            }});
    }

    public void hideAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mNativeLayout != null) {
                        // Collapsing before hiding means a later load, which copies the expanded
                        // state from the old view, starts the next ad collapsed.
                        hiddenAdInfo();
                        mNativeLayout.setVisibility(View.GONE);
                    }
                }catch (Exception e){

                }
            }
        });
    }

    public void loadNewNativeAd() {
        // Both fields are set by init, and mNativeLayout only exists once its UI-thread runnable
        // has run.
        if (mInsActivity == null || mNativeLayout == null) {
            return;
        }

        // Stops overlapping requests; the flag is set before the request and cleared in
        // onNativeFail when a load fails.
        if (mLoading) {
            return;
        }
        mLoading = true;

        if (mMoPubNative == null) {
            mMoPubNative = new MoPubNative(mInsActivity, getAdId(), new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd NativeAd) {

                    adLoaded(true);

                    // Reads the expanded state from the old view before it is replaced, so the new
                    // ad keeps that state; on the first load there is no old view and the ad
                    // starts collapsed.
                    boolean showBottomAd = (mNativeAdView != null
                            && mNativeAdView.findViewById(R.id.arrow_down).getVisibility() == View.VISIBLE);

                    mNativeLayout.removeAllViews();
                    mNativeAdView = NativeAd.createAdView(mInsActivity, null);

                    // A new placer for each load binds the freshly created view to this ad.
                    MoPubStreamAdPlacer streamAdPlacer = new MoPubStreamAdPlacer(mInsActivity);
                    streamAdPlacer.bindAdView(NativeAd, mNativeAdView);

                    mNativeLayout.addView(mNativeAdView);

                    NativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {

                        }

                        @Override
                        public void onClick(View view) {
                            adClicked();
                        }
                    });

                    // Tapping the top mask toggles between expanded and collapsed, using the
                    // visibility of arrow_down as the current state.
                    ImageView ivTopMask = (ImageView) mNativeAdView.findViewById(R.id.top_mask);
                    ivTopMask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mNativeAdView.findViewById(R.id.arrow_down).getVisibility() == View.VISIBLE) {
                                hiddenAdInfo();
                            } else {
                                showAdInfo();
                            }
                        }
                    });

                    if (showBottomAd) {
                        showAdInfo();
                    } else {
                        hiddenAdInfo();
                    }

                }

                @Override
                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                    logMessage(NativeAd.class.getName(), nativeErrorCode.hashCode(), nativeErrorCode.toString());

                    mLoading = false;
                    mAdReady = "false";

                    // Counts this failure; while the count stays within getTryCacheTimes another
                    // load is scheduled after getDelayToNextCache, otherwise loading stops until
                    // isReady restarts it.
                    increaseCurrentTryCacheTimes();
                    if (m_currentTryCacheTimes <= getTryCacheTimes()) {
                        asynRunOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadNewNativeAd();
                            }
                        }, getDelayToNextCache());
                    }

                }
            });

            // Registered only once, together with the MoPubNative, to map the ad's title, body,
            // icon, media, call-to-action and privacy icon onto views in ad_unit_mopub.
            final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_unit_mopub)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_body)
                    .iconImageId(R.id.native_ad_icon)
                    .mainImageId(R.id.native_ad_media)
                    .callToActionId(R.id.native_ad_btn)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();
            final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            mMoPubNative.registerAdRenderer(adRenderer);
        }

        // Consent is refreshed before every request, retries included.
        MopubHelper.refreshUserConsent();

        sendRequestEvent();
        mMoPubNative.makeRequest();
    }

    public void onUpdateTimer() {
        if (mInsActivity == null || mNativeLayout == null || mNativeAdView == null) {
            return;
        }

        // A ready ad is reloaded once more than getDiscardTime milliseconds have passed since
        // mLoadedTime; resetting mLoadedTime here stops later ticks from queuing more reloads
        // while the request is still running.
        if ("true".equals(mAdReady)) {
            final long currentTime = System.currentTimeMillis();

            if (currentTime - mLoadedTime > getDiscardTime()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNewNativeAd();
                    }
                });
                mLoadedTime = currentTime;
                spendTime = 0;
            }

            return;
        }

        // When no ad is ready, each tick with the layout shown and the media collapsed adds one;
        // when the count reaches AdUtil.mBannerRefreshTime, for example 30 such ticks, a reload is
        // forced.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mNativeLayout.getVisibility() == View.VISIBLE) {
                        if (mNativeAdView.findViewById(R.id.native_ad_media).getVisibility() == View.GONE) {
                            spendTime++;
                        }
                    }

                    if (spendTime >= AdUtil.mBannerRefreshTime) {
                        loadNewNativeAd();
                        spendTime = 0;
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Expands the ad: shows the media and bottom sections and makes arrow_down visible as the
     * expanded marker; if no ad view exists yet, the resulting exception is swallowed.
     */
    public void showAdInfo() {
        try {
            View mediaLayout = mNativeAdView.findViewById(R.id.layout_media);
            FrameLayout bottomView = (FrameLayout) mNativeAdView.findViewById(R.id.native_ad_bottom);

            mediaLayout.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            mNativeAdView.findViewById(R.id.arrow_down).setVisibility(View.VISIBLE);
            mNativeAdView.findViewById(R.id.arrow_up).setVisibility(View.GONE);
        }catch (Exception e) {

        }
    }

    /**
     * Collapses the ad, the exact inverse of showAdInfo, making arrow_up the visible arrow.
     */
    public void hiddenAdInfo() {
        try {
            View mediaLayout = mNativeAdView.findViewById(R.id.layout_media);
            FrameLayout bottomView = (FrameLayout) mNativeAdView.findViewById(R.id.native_ad_bottom);

            mediaLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            mNativeAdView.findViewById(R.id.arrow_down).setVisibility(View.GONE);
            mNativeAdView.findViewById(R.id.arrow_up).setVisibility(View.VISIBLE);
        }catch (Exception e) {

        }
    }

    /**
     * changeToTitle and changeToBody schedule each other every AdUtil.mDelayToChangeText, so the
     * title view switches between mTitle and mBody; the chain ends once mInsActivity is null.
     */
    final void changeToTitle() {
        try {
            TextView titleView = (TextView) mNativeAdView.findViewById(R.id.native_ad_title);
            titleView.setText(mTitle);
        }catch (Exception e){

        }

        asynRunOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInsActivity != null) {
                    changeToBody();
                }
            }
        }, AdUtil.mDelayToChangeText);
    }

    final void changeToBody() {
        try {
            TextView titleView = (TextView) mNativeAdView.findViewById(R.id.native_ad_title);
            titleView.setText(mBody);
        }catch (Exception e){

        }

        asynRunOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInsActivity != null) {
                    changeToTitle();
                }
            }
        }, AdUtil.mDelayToChangeText);
    }
}
