/*
 * Shows a Facebook Audience Network native banner ad inside a NativeAdLayout that is added to the
 * host RelativeLayout. Each load first asks BiddingHelper for a header bid. Either a bid payload
 * or a plain ad unit then reaches loadNewNativeAd_, which builds a NativeBannerAd. That ad's
 * listener inflates the layout, binds views through ViewHolder, adds the ad label and options
 * view, and registers the clickable views. onUpdateTimer decides on each call when to reload and
 * when to swap the title text, and the held BidWithNotification is reported as a win or a loss at
 * most once before being cleared.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.BiddingHelper;
import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.internal.plugin.R;
import com.calbetor.lib.base.Tools;

import java.util.ArrayList;
import java.util.List;

class FacebookNativeBanner extends AdViewBase {
    NativeBannerAd mNativeBannerAd;
    /**
     * Counts timer calls made while the layout is visible since the last title/body swap, and is
     * compared with AdUtil.mDelayToChangeText.
     */
    int mChangeTime = 0;
    /**
     * Headline and body of the loaded ad, kept so changeText can alternate the title view between
     * them.
     */
    String mTitle = "";
    String mBody = "";
    View mNativeAdView;
    ViewHolder mViewHolder = new ViewHolder();
    NativeAdLayout mNativeLayout;
    /**
     * Counts timer calls made while the layout is visible, and forces a reload when it reaches
     * AdUtil.mBannerRefreshTime, whether or not an ad is ready.
     */
    private int spendTime = 0;
    private boolean mNoFill = false;
    /**
     * Bid behind the current load; biddingNotify takes and clears it, so each bid is reported once
     * at most.
     */
    BidWithNotification mBidResponse = null;
    /**
     * Counts timer calls made while mAdReady is not "true", and triggers a reload at
     * AdUtil.mBannerRefreshTime.
     */
    private int mTime = 0;
    /**
     * Lets a click start only one reload; onError and onAdLoaded set it back to true.
     */
    boolean mShouldRefresh = true;

    FacebookNativeBanner(AdInfoData data, String adUnit) {
        super(data, adUnit);
    }

    /**
     * The hidden NativeAdLayout is created on the UI thread. If its constructor throws,
     * mNativeLayout stays null and every later load returns early.
     */
    public void init(final Activity activity, final RelativeLayout layout) {
        super.init(activity, layout);
        FacebookHelper.init(activity);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeLayout = new NativeAdLayout(mInsActivity);
                    mNativeLayout.setVisibility(View.GONE);
                    mLayout.addView(mNativeLayout);
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * The ad object is destroyed and cleared before the base class and FacebookHelper are torn
     * down.
     */
    public void onDestroy() {
        try {
            if (mNativeBannerAd != null) {
                mNativeBannerAd.destroy();
                mNativeBannerAd = null;
            }
        } catch (Exception ignore) {
        }

        super.onDestroy();
        FacebookHelper.destroy();
    }

    public void showAd(final Object[] args) {
        super.showAd(args);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A load starts only when no ad object exists yet; an existing ad is simply shown
                // again.
                if (mNativeBannerAd == null) {
                    loadNewNativeAd(true);
                }
                // Position comes from args[0]. With args null or empty it stays "none", placement
                // is still calculated, and no win is reported.
                String position = "none";
                if (args != null && args.length > 0)
                    position = String.valueOf(args[0]);
                AdUtil.calculateBottomAdHidden(mInsActivity, mNativeLayout, position);

                if (!"none".equals(position)) {
                    biddingNotify(true);
                }
            }
        });
    }

    public void hideAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeLayout != null) {
                    hiddenAdInfo();
                    mNativeLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Reports a loss for the pending bid, if there is one; with no bid held it does nothing.
     */
    public void failedToBiding() {
        biddingNotify(false);
    }

    /**
     * 加载广告
     */
    final void loadNewNativeAd(final boolean is_recursion) {
        // While mRequestBidding is set, the call is dropped, so a second bid request cannot
        // overlap a pending one.
        if (mRequestBidding) {
            return;
        }

        recordBidding();
        BiddingHelper.requestHeaderBidding(mInsActivity, getOriginAdId(), FacebookAdBidFormat.NATIVE_BANNER, new BiddingHelper.BiddingListener() {
            @Override
            public void loadNormalAd(final String ad_unit) {
                // The three bid outcomes leave mRealPrice at -1 (plain ad unit), at the bid price,
                // or at 0 (error). The old bid is cleared so no later notification refers to it.
                mRealPrice = -1;
                biddingRequestNormal(ad_unit);
                mBidResponse = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    loadNewNativeAd_(ad_unit, null);
                    }
                });
            }

            @Override
            public void loadBiddingAd(final String ad_unit, final BidWithNotification bid) {
                isBidding = true;
                // The bid price is divided by 100.0, so a price of 250 is recorded as 2.5.
                biddingRequestSuccess(ad_unit, bid.getPrice() / 100.0);
                mBidResponse = bid;
                mRealPrice = bid.getPrice() / 100.0;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNewNativeAd_(ad_unit, bid.getPayload());
                    }
                });
            }

            @Override
            public void onError(final String ad_unit, final int error, final String errorMsg) {
                logMessage(AdView.class.getName(), error, errorMsg);
                isBidding = true;
                mRealPrice = 0;
                biddingRequestError(ad_unit);
            }
        });
    }

    final void loadNewNativeAd_(String ad_unit, String payload) {
        // mAdReady is set to "false" before the guard, so even a rejected call marks no ad as
        // ready.
        mAdReady = "false";
        // mLoading blocks overlapping loads; onError clears it here.
        if (ad_unit == null || mInsActivity == null || mNativeLayout == null || mLoading) {
            return;
        }
        mLoading = true;
        // The previous ad is unregistered and destroyed before it is replaced, so its views stop
        // tracking clicks.
        if (mNativeBannerAd != null) {
            mNativeBannerAd.unregisterView();
            mNativeBannerAd.destroy();
        }
        mNativeBannerAd = new NativeBannerAd(mInsActivity, ad_unit);
        NativeAdBase.NativeAdLoadConfigBuilder builder = mNativeBannerAd.buildLoadAdConfig();

        builder.withAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                mShouldRefresh = true;
                logMessage(NativeAd.class.getName(), adError.getErrorCode(), adError.getErrorMessage());
                mAdReady = "false";
                mLoading = false;
                // A failed load reports a loss on any bid that is still pending.
                failedToBiding();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLoaded(true);
                mShouldRefresh = true;
                // A callback from a replaced ad, or one arriving after the activity is gone, is
                // ignored, although adLoaded(true) has already run.
                if (mNativeBannerAd != ad || mInsActivity == null) {
                    return;
                }
                mNativeBannerAd.unregisterView();
                mNativeLayout.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(mInsActivity);
                // The layout is inflated with the parent for its layout params but not attached,
                // so the small-banner size can be set before addView.
                mNativeAdView = inflater.inflate(R.layout.ad_unit1, mNativeLayout, false);
                if (AdUtil.isSmallBannerEnable()) {
                    float width = mInsActivity.getResources()
                            .getDimension(R.dimen.banner_size_width);
                    float height = mInsActivity.getResources()
                            .getDimension(R.dimen.banner_size_height);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width,
                            (int) height);
                    mNativeAdView.setLayoutParams(params);
                }
                mNativeLayout.addView(mNativeAdView);

                mViewHolder.bindView(mNativeAdView);
                addTag(mViewHolder.mNativeTop);

                mNativeAdView.setVisibility(View.VISIBLE);

                mViewHolder.setText(mViewHolder.mAdTitle, mNativeBannerAd.getAdHeadline());
                mViewHolder.setText(mViewHolder.mAdButton, mNativeBannerAd.getAdCallToAction());

                mTitle = mNativeBannerAd.getAdHeadline();
                mBody = mNativeBannerAd.getAdBodyText();

                mNativeAdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                // The configured click area decides which views are clickable
                int type = AdUtil.mNativeClickAreaNew;
                List<View> clickableViews = new ArrayList<>(3);

                // Types 1 and 5 make the title clickable. Type 4 passes this outer test but is
                // excluded by the inner one.
                if (type == 1
                        || type == 4
                        || type == 5) {
                    if (mViewHolder.mAdTitle != null) {
                        if (type != 4) {
                            clickableViews.add(mViewHolder.mAdTitle);
                        }
                    }
                }

                // Type 2 makes only the top container clickable. Types 1 and 5 add the icon and
                // button after the title, while types 3 and 4 make only the icon and button
                // clickable.
                if (type == 2) {
                    clickableViews.add(mViewHolder.mNativeTop);
                    mNativeBannerAd.registerViewForInteraction(mViewHolder.mNativeTop, mViewHolder.mAdIcon, clickableViews);
                } else if (type == 1
                        || type == 3
                        || type == 4
                        || type == 5) {
                    if (mViewHolder.mAdIcon != null)
                        clickableViews.add(mViewHolder.mAdIcon);
                    if (mViewHolder.mAdButton != null)
                        clickableViews.add(mViewHolder.mAdButton);
                    mNativeBannerAd.registerViewForInteraction(mViewHolder.mNativeTop, mViewHolder.mAdIcon, clickableViews);
                } else {
                    // Any other type makes only the button clickable and registers the button
                    // itself as the ad view.
                    clickableViews.add(mViewHolder.mAdButton);
                    mNativeBannerAd.registerViewForInteraction(mViewHolder.mAdButton, mViewHolder.mAdIcon, clickableViews);
                }

                // A win is reported here only if the layout is already visible; otherwise showAd
                // reports it when called with a position.
                if (mNativeLayout.getVisibility() == View.VISIBLE) {
                    biddingNotify(true);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // The first click hides the ad and starts a new load. Further clicks do not reload
                // until a load result resets mShouldRefresh.
                adClicked();
                if (mShouldRefresh) {
                    mShouldRefresh = false;
                    mNativeAdView.setVisibility(View.GONE);
                    loadNewNativeAd(true);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        sendRequestEvent();
        if (payload != null) {
            builder.withBid(payload);
        }
        mNativeBannerAd.loadAd(builder.build());
    }

    /**
     * Nothing happens while a load is in flight. A ready ad is replaced once its age exceeds
     * getDiscardTime(). When no ad is ready, every mBannerRefreshTime calls trigger a retry; for
     * example, a value of 30 reloads on the 30th call.
     */
    public void onUpdateTimer() {
        if (mInsActivity == null || mNativeLayout == null)
            return;
        if (mLoading) {
            return;
        }

        {
            boolean load_new_ad = false;
            if ("true".equals(mAdReady)) {
                long currTime = System.currentTimeMillis();
                if (currTime - mLoadedTime > getDiscardTime()) {
                    load_new_ad = true;
                    mLoadedTime = currTime;
                }
            } else {
                mTime++;
                if (mTime >= AdUtil.mBannerRefreshTime) {
                    load_new_ad = true;
                    mTime = 0;
                }
            }

            if (mNativeLayout != null && mNativeLayout.getVisibility() == View.VISIBLE) {
                spendTime++;
                if (spendTime >= AdUtil.mBannerRefreshTime) {
                    load_new_ad = true;
                    spendTime = 0;
                }

                // mChangeTime is reset only inside the posted runnable, so calls made before it
                // runs can post extra swaps.
                mChangeTime++;
                if (mChangeTime >= AdUtil.mDelayToChangeText) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            changeText();
                            mChangeTime = 0;
                        }
                    });
                }
            }
            if (load_new_ad) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNewNativeAd(true);
                    }
                });
            }
        }
    }

    public void hiddenAdInfo() {
        // Hides the lower part of the ad through the null-tolerant helper.
        mViewHolder.setViewVisibility(mViewHolder.mNativeBottom, View.GONE);

    }
    
    /**
     * Switches between headline and body. If both are equal, the text stays the same.
     */
    final void changeText() {
        if (mViewHolder.mAdTitle != null) {
            String title = mViewHolder.mAdTitle.getText().toString();
            if (title.equals(mTitle)) {
                mViewHolder.mAdTitle.setText(mBody);
            } else {
                mViewHolder.mAdTitle.setText(mTitle);
            }
        }
    }
    
    /**
     * Each findViewById result may be null, so the setters check for null before use.
     */
    class ViewHolder {
        RelativeLayout mNativeTop;
        FrameLayout mNativeBottom;
        MediaView mAdIcon;
        TextView mAdTitle;
        TextView mAdButton;

        final void bindView(View itemView) {
            mNativeTop = itemView.findViewById(R.id.native_ad_top);
            mAdIcon = itemView.findViewById(R.id.native_ad_icon);
            mAdTitle = itemView.findViewById(R.id.native_ad_title);
            mAdButton = itemView.findViewById(R.id.native_ad_btn);

        }

        private void setViewVisibility(View view, int visibility) {
            if (view != null) view.setVisibility(visibility);
        }

        final void setText(TextView view, CharSequence ch) {
            if (view != null) view.setText(ch);
        }
    }

    /**
     * Adds the ad label image at the bottom-left with a 2dp margin and the AdOptionsView at the
     * top-right. bringToFront keeps both above the ad content, and new views are added after each
     * inflate.
     */
    final void addTag(RelativeLayout main) {
        if (main == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        final ImageView icon = new ImageView(mInsActivity);
        icon.setImageResource(R.drawable.ad_text);
        main.addView(icon);
        layoutParams2.leftMargin = Tools.dp2px(mInsActivity, 2);
        icon.setLayoutParams(layoutParams2);
        icon.bringToFront();

        layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams2.setMargins(0, 0, 0, 0);
        final AdOptionsView options = new AdOptionsView(mInsActivity, mNativeBannerAd,
                mNativeLayout, AdOptionsView.Orientation.VERTICAL, 10);
        options.setLayoutParams(layoutParams2);
        main.addView(options);
        options.bringToFront();
    }

    /**
     * The field is copied and cleared before the thread starts, so repeated calls report a bid
     * once. notifyWin or notifyLoss then runs off the calling thread.
     */
    final void biddingNotify(final boolean win) {
        try {
            if (mBidResponse != null) {
                final BidWithNotification tempBidResponse = mBidResponse;
                mBidResponse = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (win) {
                            tempBidResponse.notifyWin();
                        } else {
                            tempBidResponse.notifyLoss();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
