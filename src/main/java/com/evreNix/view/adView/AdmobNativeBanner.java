/*
 * Shows one AdMob unified native ad as a banner inside a RelativeLayout that init adds to the host
 * layout, and replaces it on a timer. init has to run first, because showAd, hideAd and
 * onUpdateTimer all work on the root layout it creates on the UI thread. showAd builds the single
 * AdLoader on first use and starts a load. After that, the periodic onUpdateTimer decides when to
 * request a new ad and when to swap the headline text. The loaded-ad callback fills one reusable
 * ad view and makes it the current view, which the timer and the text-swapping methods then read.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.facebook.internal.plugin.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * The AdLoader is created once and reused for every later request, and its callbacks share the
 * counters below with onUpdateTimer.
 */
class AdmobNativeBanner extends AdViewBase {
    AdLoader mAdLoader;
    RelativeLayout mNativeLayout;//根布局
    UnifiedNativeAdView mUnifiedNativeAdView;//普通广告
    /**
     * Headline and body of the last loaded ad, which the text-swapping methods alternate in the
     * headline view; both stay empty until a load succeeds.
     */
    String mTitle="";
    String mBody="";
    /**
     * Timer ticks the current ad has been on screen; reaching AdUtil.mBannerRefreshTime forces a
     * reload, and every new request resets it.
     */
    private int spendTime=0;
    /**
     * Ticks since the headline text was last swapped, compared with AdUtil.mDelayToChangeText.
     */
    private  int mChangeTime=0;
    /**
     * Null until the first ad arrives, which keeps the on-screen counting in onUpdateTimer
     * switched off.
     */
    private View mCurrentView;

    /**
     * Ticks spent without a ready ad, used as a retry interval against AdUtil.mBannerRefreshTime.
     */
    private int mTime =0;
    /**
     * Limits a click that leaves the app to one reload; that reload clears it, and the next
     * finished or failed load sets it again.
     */
    boolean mShouldRefresh=true;

    AdmobNativeBanner(AdInfoData adInfo, String type) {
        super(adInfo, type);
    }

    @Override
    public void init(Activity app, RelativeLayout layout) {
        super.init(app, layout);
        // Prepares AdmobHelper with this ad id; loadNewNativeAd later builds each request from
        // AdmobHelper.getBuilder().
        AdmobHelper.init(app, getAdId());
        //创建根布局，加入到父容器
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeLayout = new RelativeLayout(mInsActivity);
                // Starts hidden; AdUtil.calculateBottomAdHidden in showAd decides visibility, and
                // onUpdateTimer counts display time only while it is visible.
                mNativeLayout.setVisibility(View.GONE);
                // With small banners enabled the root gets a fixed size from the banner dimension
                // resources; otherwise no layout params are set here.
                if(AdUtil.isSmallBannerEnable())
                {
                    float width  =  mInsActivity.getResources().getDimension(R.dimen.banner_size_width);
                    float height  =  mInsActivity.getResources().getDimension(R.dimen.banner_size_height);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width,(int)height);
                    mNativeLayout.setLayoutParams(layoutParams);
                }
                mLayout.addView(mNativeLayout);
            }
        });
    }
    @Override
    public void onDestroy() {
        AdmobHelper.destroy();
        super.onDestroy();
    }
    @Override
    public void showAd(Object[] args) {

        super.showAd(args);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first call starts a load here; later loads come from onUpdateTimer
                    // and clicks.
                    if(mAdLoader==null)
                    {
                        loadNewNativeAd();
                    }
                    // The first argument, if any, names the page showing the ad; "none" is used
                    // when args is null or empty.
                    String showPageName= "none";
                    if(args!=null && args.length>0)
                        showPageName = String.valueOf(args[0]);
                    AdUtil.calculateBottomAdHidden(mInsActivity,mNativeLayout,showPageName);

                }catch (Exception e){}
            }
        });
    }

    @Override
    public void hideAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mNativeLayout!=null)
                        mNativeLayout.setVisibility(View.GONE);
                }catch (Exception e){}
            }
        });
    }

    @Override
    public void onUpdateTimer() {
        if(mInsActivity==null || mNativeLayout==null)
            return;
        // While a request is in flight every counter is frozen and no reload is considered.
        if(mAdLoader==null || !mAdLoader.isLoading()) {
            boolean shouldNew=false;
            // A ready ad is replaced once it is older than getDiscardTime(), in
            // System.currentTimeMillis() units. For example, an ad loaded at 1000 with a discard
            // time of 60000 is replaced on the first tick after 61000. mLoadedTime moves to now,
            // so the next check waits a full period even if that load fails.
            if ("true".equals(mAdReady)) {


                long curTime = System.currentTimeMillis();
                long span = curTime - mLoadedTime;
                if (span > getDiscardTime()) {
                    mLoadedTime = curTime;
                    shouldNew=true;
                    spendTime = 0;
                }


            }
            else
            {
                // Without a ready ad, a retry happens every AdUtil.mBannerRefreshTime ticks; with
                // a value of 30, the 30th idle tick reloads and resets the count.
                mTime ++;
                if (mTime >= AdUtil.mBannerRefreshTime) {
                    mTime = 0;
                    shouldNew=true;
                }
            }
            // Display time accumulates only while the root is visible and an ad view exists, so a
            // hidden banner is not refreshed by this counter.
            if (mNativeLayout.getVisibility() == View.VISIBLE && mCurrentView!=null) {
                spendTime++;
                if (spendTime >= AdUtil.mBannerRefreshTime) {
                    spendTime = 0;
                    shouldNew=true;
                }
                mChangeTime++;
                if(mChangeTime >= AdUtil.mDelayToChangeText)
                {
                    changeText();
                    mChangeTime=0;
                }
            }
            if(shouldNew)
            {
                // Loading touches the loader and the views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNewNativeAd();
                    }
                });

            }

        }
    }

    /**
     * Builds the AdLoader and its load, failure and click listeners on the first call only, then
     * sends a request unless one is already loading; it does nothing without an activity.
     */
    final void loadNewNativeAd()
    {
        if(mInsActivity==null)
            return;
        // Any new request restarts the on-screen tick count.
        spendTime = 0;
        if (mAdLoader == null) {
            AdLoader.Builder builder = new AdLoader.Builder(mInsActivity, getAdId());
            builder.withNativeAdOptions(new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build());
            builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            mShouldRefresh=true;
                            if(mInsActivity==null)
                                return;
                            adLoaded(true);
                            // The previous view is hidden while the new ad is bound;
                            // setCurrentView shows it again at the end.
                            hideCurrentView();
                            // The ad view is inflated and wired to its headline, button and icon
                            // once, replacing anything in the root; later ads reuse it.
                            if (mUnifiedNativeAdView == null) {
                                LayoutInflater inflater = LayoutInflater.from(mInsActivity);
                                mUnifiedNativeAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_unit_admob1, null,false);
                                mNativeLayout.removeAllViews();
                                mNativeLayout.addView(mUnifiedNativeAdView);
                                try {
                                    mUnifiedNativeAdView.setHeadlineView(mUnifiedNativeAdView.findViewById(R.id.native_ad_title));
                                    mUnifiedNativeAdView.setCallToActionView(mUnifiedNativeAdView.findViewById(R.id.native_ad_btn));
                                    mUnifiedNativeAdView.setIconView(mUnifiedNativeAdView.findViewById(R.id.native_ad_icon));
                                } catch (Exception e) {
                                    logMessage(UnifiedNativeAdView.class.getName(), 0, e.toString());
                                }
                            }
                            mUnifiedNativeAdView.setVisibility(View.VISIBLE);

                            // Some assets are guaranteed to be in every UnifiedNativeAd.
                            try {
                                ((TextView) mUnifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                                ((TextView) mUnifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

                                // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
                                // check before trying to display them.
                                if (unifiedNativeAd.getIcon() != null) {
                                    ((ImageView) mUnifiedNativeAdView.getIconView()).setImageDrawable(
                                            unifiedNativeAd.getIcon().getDrawable());
                                }

                                // Kept so the timer can swap the headline between title and body.
                                mTitle = unifiedNativeAd.getHeadline();
                                mBody = unifiedNativeAd.getBody();

                            } catch (Exception e) {
                                logMessage(UnifiedNativeAdView.class.getName(), 0, e.toString());
                            }
                            // Binds the ad to its view so the SDK tracks clicks and impressions on
                            // it.
                            mUnifiedNativeAdView.setNativeAd(unifiedNativeAd);
                            setCurrentView(mUnifiedNativeAdView);
                        }
                    });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    logMessage(UnifiedNativeAdView.class.getName(), errorCode.getCode(), errorCode.getMessage());
                    // No reload is started on failure; onUpdateTimer decides when to try again.
                    adLoadFailed();
                    mShouldRefresh=true;
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    adClicked();
                    // Only the first leave-application after a load hides the ad and requests a
                    // replacement; later ones just report the click.
                    if (mShouldRefresh) {
                        mShouldRefresh = false;
                        mUnifiedNativeAdView.setVisibility(View.GONE);
                        loadNewNativeAd();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            }).build();
            mAdLoader = adLoader;
        }
        // A call made while a request is in flight is dropped, not queued.
        if(!mAdLoader.isLoading()) {
            sendRequestEvent();
            mAdLoader.loadAd(AdmobHelper.getBuilder().build());
        }
    }
    final void hideCurrentView()
    {
        if(mCurrentView!=null) {

            mCurrentView.setVisibility(View.GONE);
        }
    }
    /**
     * The view passed in must be non-null; it becomes the view that onUpdateTimer checks and
     * changeText edits.
     */
    final void setCurrentView(View view)
    {
        mCurrentView = view;
        mCurrentView.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the title, then schedules changeToBody after AdUtil.mDelayToChangeText, which
     * schedules this method in turn, so once started the pair keeps alternating until mInsActivity
     * becomes null.
     */
    final void changeToTitle()
    {
        try
        {
            TextView title = mCurrentView.findViewById(R.id.native_ad_title);
            title.setText(mTitle);
        }catch (Exception e){}
        asynRunOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if(mInsActivity==null)
                    return;
                changeToBody();
            }
        }, AdUtil.mDelayToChangeText);
    }
    final void changeToBody()
    {
        try
        {
            TextView title = mCurrentView.findViewById(R.id.native_ad_title);
            title.setText(mBody);
        }catch (Exception e){}
        asynRunOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if(mInsActivity==null)
                    return;
                changeToTitle();
            }
        }, AdUtil.mDelayToChangeText);
    }
    /**
     * If the headline currently shows the title it switches to the body, otherwise to the title;
     * any failure is ignored.
     */
    private void changeText() {
        try
        {
            TextView title = (TextView) mCurrentView.findViewById(R.id.native_ad_title);
            if(title.getText().toString().equals(mTitle))
                title.setText(mBody);
            else
                title.setText(mTitle);
        }catch (Exception e){}

    }
}
