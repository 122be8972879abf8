/*
 * Shows a Facebook native ad in a menu slot using two NativeMenuHolder objects: the current one,
 * whose ad is displayed and priced, and a next one that loads the replacement. Each holder first
 * asks BiddingHelper for a header bid. It then loads a NativeAd, with the bid payload if a bid
 * came back or as a normal ad if not, and reports the load through HolderListener. The listener
 * fills the single inflated ad view and swaps the holders when the menu is hidden. showAd counts
 * impressions, and hideAd starts a rotation once that count reaches AdUtil.mNativeShowCount. init
 * creates the container that showAd and the listener draw into.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.BiddingHelper;
import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdStorage;
import com.evreNix.utils.AdUtil;
import com.evreNix.view.widget.MyScrollText;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.internal.plugin.R;

import java.util.ArrayList;
import java.util.List;

class FacebookNativeMenu extends AdViewBase {

    // native menu
    int mShowCount = 0;
    private boolean mNoFill = false;
    /**
     * Container created hidden in init; the ad view inside it is inflated once and reused for
     * every later ad.
     */
    RelativeLayout mNativeMenuLayout;
    private View mNativeMenuAdView;

    /**
     * exchange swaps these two: the current holder supplies the displayed ad, price and bid state,
     * while the next holder loads the replacement.
     */
    NativeMenuHolder mCurrentNativeHolder;
    NativeMenuHolder mNextNativeHolder;

    /**
     * A loaded ad is drawn only if its holder is current or the menu is GONE, so a visible ad is
     * never replaced on screen; a next holder that loads while hidden is drawn and then swapped in
     * as current.
     */
    HolderListener mHolderListener = new HolderListener() {

        @Override
        public void onHolderLoaded(NativeMenuHolder curHolder) {
            if (mCurrentNativeHolder == curHolder || mNativeMenuLayout.getVisibility() == View.GONE) {
                updateNativeMenuAdData(curHolder);
                if (mCurrentNativeHolder != curHolder) {
                    exchange();
                }
            }
        }
    };

    private BidWithNotification mBidResponse;

    FacebookNativeMenu(AdInfoData adInfoData, String _id) {
        super(adInfoData, _id);
    }

    @Override
    public String isReady() {
        if (mCurrentNativeHolder == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentNativeHolder = new NativeMenuHolder(mHolderListener);
                }
            });

            return "false";
        }

        if (mCurrentNativeHolder.isReady() && mShowCount >= AdUtil.mNativeShowCount)
            return "overTimer";

        return mCurrentNativeHolder.isReady() ? "true" : "false";
    }

    @Override
    public double getPrice() {
        if (mCurrentNativeHolder != null)
            return mCurrentNativeHolder.getPrice() >= 0 ? mCurrentNativeHolder.getPrice() : super.getPrice();

        return 0;
    }

    /**
     * super.init runs first; the container is then created on the UI thread, hidden, and added to
     * mLayout.
     */
    public void init(Activity activity, RelativeLayout layout) {
        super.init(activity, layout);

        FacebookHelper.init(activity);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeMenuLayout = new RelativeLayout(mInsActivity);
                mNativeMenuLayout.setVisibility(View.GONE);
                mLayout.addView(mNativeMenuLayout);
            }
        });
    }

    @Override
    public boolean isBidding() {
        if (mCurrentNativeHolder != null)
            return mCurrentNativeHolder.isBidding;

        return false;
    }

    @Override
    public void failedToBiding() {
        if (mCurrentNativeHolder != null)
            mCurrentNativeHolder.failedToBiding();
    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();

        if (mCurrentNativeHolder != null)
            mCurrentNativeHolder.onUpdateTimer();
    }

    @Override
    public void showAd(Object[] params) {
        super.showAd(params);

        final Object[] args = params;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int yPos = 0;
                String gravity = "";
                if (args != null && args.length > 0) {
                    yPos = (int) args[0];
                } else
                    gravity = "none";

                // Covers a show that arrives before isReady has created the holder; the
                // constructor starts loading at once.
                if (mCurrentNativeHolder == null)
                    mCurrentNativeHolder = new NativeMenuHolder(mHolderListener);

                AdUtil.calculateNativeMenuADHidden(mNativeMenuLayout, yPos, gravity);
                if (!"none".equals(gravity))
                    mCurrentNativeHolder.successToBiding();
                mShowCount++;
                requestScrollFocus();
            }
        });
    }

    @Override
    public void hideAd() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeMenuLayout != null) {
                    if (mNativeMenuLayout.getVisibility() == View.GONE)
                        return;
                    mNativeMenuLayout.setVisibility(View.GONE);
                }

                if (mShowCount < AdUtil.mNativeShowCount)
                    return;

                if (mNextNativeHolder == null)
                    mNextNativeHolder = new NativeMenuHolder(mHolderListener);

                if (mNextNativeHolder.isReady()) {
                    updateNativeMenuAdData(mNextNativeHolder);
                    exchange();
                } else {
                    // If loadAd sees mRequestBidding still set, which is not a holder field and is
                    // cleared here only by cleanAd, it returns without a new request.
                    mNextNativeHolder.loadAd(true);
                }
            }
        });

    }

    /**
     * Returns early when the holder, its ad or the activity is missing. Otherwise it releases the
     * old current holder's ad, resets the show count, and inflates the template once: id 1 gives
     * menu_ad and any other value gives menu_ad_old. It then binds the text, adds a new
     * AdOptionsView at index 0 of the container on each call, and registers the clickable views.
     */
    final void updateNativeMenuAdData(NativeMenuHolder curHolder) {

        if (curHolder == null || curHolder.getNativeAd() == null || mInsActivity == null)
            return;

        NativeAd ad = curHolder.getNativeAd();
        // The released holder is the one exchange later moves to the next slot, so it reloads from
        // scratch when hideAd rotates again.
        if (mCurrentNativeHolder != null && mCurrentNativeHolder != curHolder)
            mCurrentNativeHolder.cleanAd();

        mShowCount = 0;
        if (mNativeMenuAdView == null) {
            int resId = R.layout.menu_ad;
            if (AdUtil.mNativeMenuTemplateId != 1)
                resId = R.layout.menu_ad_old;
            mNativeMenuAdView = LayoutInflater.from(mInsActivity).inflate(resId, mNativeMenuLayout, false);
            mNativeMenuLayout.addView(mNativeMenuAdView);
        }

        NativeAdLayout adView = mNativeMenuAdView.findViewById(R.id.native_ad_container);
        MyScrollText titleView = mNativeMenuAdView.findViewById(R.id.ad_title);
        TextView ctaButton = mNativeMenuAdView.findViewById(R.id.ad_cta);
        MediaView mediaView = mNativeMenuAdView.findViewById(R.id.native_ad_media);

        // Set the Text.
        titleView.setText(ad.getAdHeadline());
        ctaButton.setText(ad.getAdCallToAction());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setHorizontallyScrolling(true);
        // A repeat limit of -1 makes the marquee run forever; the single line, horizontal
        // scrolling and focusability are all needed for TextView to scroll the headline at all.
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        requestScrollFocus();

        RelativeLayout container = mNativeMenuAdView.findViewById(R.id.container);
        AdOptionsView adOptionsView = new AdOptionsView(mInsActivity, ad, adView);
        container.addView(adOptionsView, 0);
        adOptionsView.bringToFront();

        // The empty listener makes the root view clickable, so taps outside the registered views
        // stop here and do not reach views below.
        mNativeMenuAdView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        // Users flagged as past users get the old click-area setting; all others get the new one.
        int clickArea = AdUtil.mMenuClickAreaNew;
        if (AdStorage.pastUser)
            clickArea = AdUtil.mMenuClickAreaOld;

        // which views of the ad react to clicks
        List<View> clickableViews = new ArrayList<View>(3);
        // Examples: area 1 registers the title, CTA and media; 3 or 4 registers the CTA and media;
        // 2 registers the whole container and returns early; any other value registers the CTA
        // only.
        switch (clickArea) {
            case 1:
                clickableViews.add(titleView);
                // falls through
            case 3:
            case 4:
                clickableViews.add(ctaButton);
                clickableViews.add(mediaView);
                break;
            case 2:
                clickableViews.add(container);
                ad.registerViewForInteraction(container, mediaView, clickableViews);
                return;
            default:
                clickableViews.add(ctaButton);
                break;
        }
        ad.registerViewForInteraction(container, mediaView, clickableViews);

    }

    // auto scroll for long text
    final void requestScrollFocus() {
        try {
            MyScrollText titleView = mNativeMenuAdView.findViewById(R.id.ad_title);
            if (titleView != null)
                titleView.startForHead();
        } catch (Exception e) {
        }

    }

    /**
     * Swaps only the references and frees nothing; callers run updateNativeMenuAdData first, which
     * has already cleaned the old current holder.
     */
    final void exchange() {
        NativeMenuHolder tmpHolder = mNextNativeHolder;
        mNextNativeHolder = mCurrentNativeHolder;
        mCurrentNativeHolder = tmpHolder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FacebookHelper.destroy();
    }

    interface HolderListener {
        /**
         * Called from a holder's onAdLoaded with that holder, so the outer class can decide
         * whether to draw and swap it.
         */
        void onHolderLoaded(NativeMenuHolder curHolder);
    }

    /**
     * Owns one ad slot: the bid request, the NativeAd load, readiness, price, stale refresh, and
     * the win or loss notice.
     */
    class NativeMenuHolder {

        private NativeAd mNativeAd;
        /**
         * -1 for a normal ad; for a bid it is the bid price divided by 100, e.g. 250 becomes 2.5;
         * 0 after an error or cleanAd.
         */
        double mPrice = -1;
        boolean loading = false;
        boolean mReady = false;
        boolean isBidding = false;
        BidWithNotification mBidResponse = null;
        /**
         * Set when the holder is built and on each load; onUpdateTimer measures the ad's age from
         * it.
         */
        long mLoadedTime;
        HolderListener mListener;

        NativeMenuHolder(HolderListener listener) {
            mLoadedTime = System.currentTimeMillis();
            mListener = listener;
            loadAd(true);
        }

        private double getPrice() {
            return mPrice;
        }

        final boolean isReady() {
            // A bidding error pushes the retry counter past the limit, so the next poll on a
            // holder that is not ready schedules a new load here.
            if (!mReady && m_currentTryCacheTimes > getTryCacheTimes()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(true);
                    }
                });
            }

            return mReady;
        }

        private NativeAd getNativeAd() {
            return mNativeAd;
        }

        /**
         * Clears mRequestBidding so a later loadAd may bid again; errors while unregistering or
         * destroying the ad are ignored.
         */
        private void cleanAd() {
            mReady = false;
            loading = false;
            mRequestBidding = false;
            mPrice = 0;
            try {
                if (mNativeAd != null) {
                    mNativeAd.unregisterView();
                    mNativeAd.destroy();
                    mNativeAd = null;
                }
            } catch (Exception E) {
            }
        }

        /**
         * Sends the win on a background thread and then drops the response, so later shows of the
         * same ad send no second win.
         */
        final void successToBiding() {
            if (mBidResponse != null) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mBidResponse.notifyWin();
                                mBidResponse = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void failedToBiding() {
            biddingNotifyLoss();
        }

        /**
         * Copies and clears the response before the thread starts, so each response gets at most
         * one loss notice.
         */
        final void biddingNotifyLoss() {
            if (mBidResponse != null) {
                try {
                    final BidWithNotification bid = mBidResponse;
                    mBidResponse = null;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bid.notifyLoss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Skips while a load is in flight. Example: with a 30-minute discard time, an ad loaded at
         * minute 0 is reloaded by the first tick after minute 30, and the clock is reset.
         */
        private void onUpdateTimer() {
            if (loading)
                return;

            long curTime = System.currentTimeMillis();
            if (mReady && (curTime - mLoadedTime) > getDiscardTime()) {
                loadAd(true);
                mLoadedTime = curTime;
            }
        }

        final void loadAd(boolean isAdRequest) {
            if (mRequestBidding)
                return;

            mRequestBidding = true;

            // Exactly one of the three callbacks below decides how the ad is loaded, or that it is
            // not loaded at all.
            BiddingHelper.requestHeaderBidding(mInsActivity, getOriginAdId(), FacebookAdBidFormat.NATIVE, new BiddingHelper.BiddingListener() {

                @Override
                public void loadNormalAd(final String ad) {
                    // No bid: a price of -1 makes getPrice use the base price, and the ad loads
                    // without a payload.
                    mPrice = -1;
                    biddingRequestNormal(ad);
                    mBidResponse = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadNewNativeAd(ad, null);
                        }
                    });

                }

                @Override
                public void loadBiddingAd(final String ad, final BidWithNotification bidResponse) {
                    isBidding = true;
                    biddingRequestSuccess(ad, bidResponse.getPrice() / 100.0);
                    // The response is kept for a later notifyWin or notifyLoss, and its payload
                    // ties the load to this bid.
                    mBidResponse = bidResponse;
                    mPrice = bidResponse.getPrice() / 100.0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadNewNativeAd(ad, bidResponse.getPayload());
                        }
                    });

                }

                @Override
                public void onError(String ad, int errorCode, String errorMessage) {
                    logMessage(NativeAd.class.getName(), errorCode, errorMessage);
                    // push past the retry limit so no delayed retry is scheduled
                    m_currentTryCacheTimes = getTryCacheTimes() + 1;

                    // No load starts on this path, so the holder stays not ready until isReady
                    // schedules a new request.
                    isBidding = true;
                    biddingRequestError(ad);
                    mPrice = 0;
                }
            });

        }

        final void loadNewNativeAd(String adId, String payload) {
            // A load already in progress blocks a second one.
            if (mInsActivity == null || adId == null || loading)
                return;

            mReady = false;
            mNativeAd = new NativeAd(mInsActivity, adId);
            NativeAdBase.NativeAdLoadConfigBuilder loadAdConfig = mNativeAd.buildLoadAdConfig();
            // Set the listeners.
            loadAdConfig.withAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Each failure sends any pending loss and counts one retry. Example with a
                    // limit of 2: the first two failures schedule a delayed loadAd, and the third
                    // does not, which leaves recovery to isReady.
                    logMessage(NativeAd.class.getName(), adError.getErrorCode(), adError.getErrorMessage());
                    loading = false;
                    mReady = false;
                    biddingNotifyLoss();
                    increaseCurrentTryCacheTimes();
                    if (m_currentTryCacheTimes <= getTryCacheTimes()) {

                        asynRunOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(true);
                            }
                        }, getDelayToNextCache());
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Resets the retry count and marks the holder ready before telling the
                    // listener, because the listener's draw and swap depend on that state.
                    adLoaded(true);
                    mLoadedTime = System.currentTimeMillis();
                    resetCurrentTryCacheTimes();
                    mReady = true;
                    loading = false;
                    if(mListener != null)
                        mListener.onHolderLoaded(NativeMenuHolder.this);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    adClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            // The request event is sent just before the SDK load, for both bid and normal ads.
            sendRequestEvent();

            if (payload != null) {
                loadAdConfig.withBid(payload);
            }

            // Request an ad
            mNativeAd.loadAd(loadAdConfig.build());

            // Set after loadAd returns; the SDK callbacks clear it again.
            loading = true;
        }
    }
}
