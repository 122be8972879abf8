/*
 * Shows a MoPub native ad in a menu container, keeping a current ad and an optional preloaded next
 * ad. It switches to the next ad only after the current one has been shown AdUtil.mNativeShowCount
 * times. init must run first, to set up MopubHelper and create the hidden mNativeMenuLayout.
 * loadNewNativeAd builds a single MoPubNative with a renderer for menu_ad_mopub on first use; the
 * first loaded ad is displayed at once, and later ads wait in mNextNativeMenuAd. showAd counts
 * displays, hideAd performs the switch once the limit is reached, and updateAdView refuses to
 * switch while the container is visible.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.evreNix.view.widget.MyScrollText;
import com.facebook.internal.plugin.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

class MopubNativeMenu extends AdViewBase {

    MoPubNative mMoPubNative;

    /**
     * Ad whose view is currently in the container; updateAdView destroys it when a different ad
     * replaces it.
     */
    NativeAd mCurrentNativeMenuAd;
    /**
     * Preloaded ad waiting to replace the current one; updateAdView clears it.
     */
    NativeAd mNextNativeMenuAd;

    private View mNativeAdView;

    RelativeLayout mNativeMenuLayout;

    /**
     * Number of times showAd displayed a ready ad; updateAdView resets it to zero each time it
     * installs an ad.
     */
    int mShowCount = 0;

    MopubNativeMenu(AdInfoData adInfoData, String adId) {
        super(adInfoData, adId);
    }

    @Override
    public void init(final Activity activity, final RelativeLayout layout) {
        super.init(activity, layout);

        MopubHelper.init(activity, getAdId());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeMenuLayout = new RelativeLayout(mInsActivity);
                mNativeMenuLayout.setVisibility(View.GONE);
                mLayout.addView(mNativeMenuLayout);
            }
        });
    }

    public String isReady() {

        // Once the current ad has reached the show limit (for example 3 shows with a limit of 3),
        // callers get "overTimer" instead of "true", meaning the ad is due for replacement.
        if(mAdReady.equals("true") && mShowCount >= AdUtil.mNativeShowCount){
            return "overTimer";
        }

        // Restarts loading on every poll while not ready; loadNewNativeAd ignores these calls
        // while mLoading is set.
        if (mAdReady.equals("false")) {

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
            if (mCurrentNativeMenuAd != null) {
                mCurrentNativeMenuAd.destroy();
                mCurrentNativeMenuAd = null;
            }

            if (mNextNativeMenuAd != null) {
                mNextNativeMenuAd.destroy();
                mNextNativeMenuAd = null;
            }
        }catch (Exception e) {

        }
        super.onDestroy();
    }

    public void onUpdateTimer() {
        if (mLoading) {
            return;
        }

        boolean needRefresh = false;

        if ("true".equals(mAdReady)) {
            final long currentTime = System.currentTimeMillis();

            // A ready ad older than getDiscardTime milliseconds triggers a reload. Because a
            // current ad already exists, the result becomes the next ad, and resetting mLoadedTime
            // stops more reloads from being queued.
            if (currentTime - mLoadedTime > getDiscardTime()) {
                needRefresh = true;
                mLoadedTime = currentTime;
            }
        }

        if (needRefresh) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadNewNativeAd();
                }
            });
        }
    }

    @Override
    public void showAd(final Object[] args) {
        super.showAd(args);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMoPubNative == null) {
                        loadNewNativeAd();
                    }

                    // An argument must be an Integer and becomes clickTime, with empty text; a
                    // non-Integer argument throws ClassCastException, which is caught below, so
                    // the layout call is skipped. With no argument, clickTime is 0 and text is
                    // "none".
                    String text = "";
                    int clickTime = 0;
                    if (args != null && args.length > 0) {
                        clickTime = (Integer) args[0];
                    } else {
                        text = "none";
                    }

                    AdUtil.calculateNativeMenuADHidden(mNativeMenuLayout, clickTime, text);

                    // Only shows of a ready ad count toward the switch limit.
                    if(mAdReady.equals("true")){
                        mShowCount++;
                    }
                    // Restarts the scrolling title each time the menu ad is shown.
                    requestScrollFocus();
                }catch (Exception e){

                }
            }});
    }

    public void hideAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mNativeMenuLayout != null) {
                        mNativeMenuLayout.setVisibility(View.GONE);
                    }

                    // With a limit of 3, for example, hides after the first two shows return here,
                    // and the switch only happens after the third.
                    if (mShowCount < AdUtil.mNativeShowCount) {
                        return;
                    }

                    // If nothing is preloaded, a request is made, and onNativeLoad will install
                    // the result because the limit is already reached. Otherwise the next ad is
                    // installed now, which works because the container was just set GONE.
                    if (mNextNativeMenuAd == null) {
                        loadNewNativeAd();
                    }

                    if (mNextNativeMenuAd != null) {
                        updateAdView(mNextNativeMenuAd);
                    }
                }catch (Exception e){

                }
            }
        });
    }

    final void loadNewNativeAd() {

        if (mLoading) {
            return;
        }
        mLoading = true;

        if (mMoPubNative == null) {
            mMoPubNative = new MoPubNative(mInsActivity, getAdId(), new MoPubNative.MoPubNativeNetworkListener() {

                public void onNativeLoad(NativeAd NativeAd) {
                    adLoaded(true);

                    // The first ad is displayed at once; each later ad is installed immediately
                    // only if the show limit is reached, and otherwise waits for hideAd.
                    if (mCurrentNativeMenuAd == null) {
                        mCurrentNativeMenuAd = NativeAd;
                        updateAdView(mCurrentNativeMenuAd);
                    } else {
                        mNextNativeMenuAd = NativeAd;

                        if (mShowCount >= AdUtil.mNativeShowCount) {
                            updateAdView(mNextNativeMenuAd);
                        }
                    }

                }

                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                    logMessage(MoPubNative.class.getName(), nativeErrorCode.hashCode(), nativeErrorCode.toString());

                    mLoading = false;
                    mAdReady = "false";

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

            // The menu layout binds only the title, main image, call-to-action and privacy icon.
            final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.menu_ad_mopub)
                    .titleId(R.id.ad_title)
                    .mainImageId(R.id.native_ad_media)
                    .callToActionId(R.id.ad_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();
            final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            mMoPubNative.registerAdRenderer(adRenderer);
        }

        MopubHelper.refreshUserConsent();

        sendRequestEvent();
        mMoPubNative.makeRequest();
    }

    final void updateAdView(NativeAd nativeAd) {
        // Never replaces the view under a visible menu; the ad stays in its field so that a later
        // hideAd can install it.
        if (mNativeMenuLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        mShowCount = 0;
        mNextNativeMenuAd = null;
        // On the first load the ad passed in is mCurrentNativeMenuAd itself, so it is not
        // destroyed.
        if (mCurrentNativeMenuAd != null && mCurrentNativeMenuAd != nativeAd) {
            mCurrentNativeMenuAd.destroy();
        }
        mCurrentNativeMenuAd = nativeAd;

        mNativeMenuLayout.removeAllViews();
        mNativeAdView = nativeAd.createAdView(mInsActivity, null);

        MoPubStreamAdPlacer streamAdPlacer = new MoPubStreamAdPlacer(mInsActivity);
        streamAdPlacer.bindAdView(nativeAd, mNativeAdView);

        mNativeMenuLayout.addView(mNativeAdView);

        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {

            }

            @Override
            public void onClick(View view) {
                adClicked();
            }
        });
    }

    /**
     * Starts the title scroll through MyScrollText.startForHead; if no ad view exists yet, the
     * exception is swallowed.
     */
    final void requestScrollFocus(){
        try {
            MyScrollText scrollText = (MyScrollText) mNativeAdView.findViewById(R.id.ad_title);
            scrollText.startForHead();
        }catch (Exception e){

        }
    }
}
