/*
 * Shows a Facebook native ad inside the game screen, fetched either through header bidding or as a
 * plain placement request, and lays out its views from JSON the caller passes to showAd.
 * loadNewNativeAd asks BiddingHelper for a bid, then loadNewNativeAd_ builds and loads a NativeAd
 * with or without the bid payload. onAdLoaded hands over to tryRefresh, which inflates or reuses
 * the in-game layout and registers clickable views, but only while that layout is hidden. showAd
 * positions the views through ViewHolder.refreshViews and reports a bid win, and hideAd hides the
 * layout and reloads after enough shows. Most view work is posted to the UI thread, while bid win
 * and loss notices go out on a new thread.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.BiddingHelper;
import com.evreNix.data.AdInfoData;
import com.evreNix.utils.AdStorage;
import com.evreNix.utils.AdUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.internal.plugin.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookInGame extends AdViewBase {
    /**
     * The current ad, replaced after unregister and destroy on each load; onAdLoaded compares
     * against it so callbacks from a replaced ad are ignored.
     */
    NativeAd mNativeAd;
    /**
     * Holds the inflated layout and its child views; its view fields stay null until the first
     * loaded ad is bound in tryRefresh.
     */
    ViewHolder mViewHolder = new ViewHolder();
    /**
     * Bid from the last winning auction, kept until biddingNotify takes and clears it, so each bid
     * gets one win or loss notice.
     */
    BidWithNotification mBidResponse = null;
    /**
     * Number of shows since the last winning bid; hideAd reloads once it reaches
     * AdUtil.mNativeShowCount, and only loadBiddingAd resets it.
     */
    int mShowCount = 0;
    /**
     * Set when a new ad loads and cleared once its views are bound, so a hidden layout is rebound
     * only for fresh content.
     */
    boolean needRefresh = true;

    FacebookInGame(AdInfoData adInfoData, String name) {
        super(adInfoData, name);
    }

    @Override
    public void init(final Activity activity, RelativeLayout adLayout) {
        super.init(activity, adLayout);
        // Prepares the Facebook helper with the activity; onDestroy calls FacebookHelper.destroy
        // to match.
        FacebookHelper.init(activity);
    }

    @Override
    public String isReady() {
        // When the ad is not ready and the retry counter is already past its limit, polling
        // restarts loading instead of leaving the placement empty.
        if (mAdReady.equals("false") && m_currentTryCacheTimes > getTryCacheTimes()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadNewNativeAd(true);
                }
            });
        }

        return mAdReady;
    }

    @Override
    public void onDestroy() {
        try {
            // Errors from the SDK during teardown are swallowed so the rest of onDestroy,
            // including super.onDestroy, still runs.
            if (null != mNativeAd) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
        } catch (Exception e) {
        }

        mViewHolder = null;

        FacebookHelper.destroy();

        super.onDestroy();
    }

    @Override
    public void showAd(final Object[] args) {
        super.showAd(args);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no ad object yet, the call only starts a load and shows nothing this time.
                if (null == mNativeAd) {
                    loadNewNativeAd(true);

                    return;
                }

                // args[0] carries the JSON layout spec; without it the string "none" fails to
                // parse as JSON, so refreshViews hides the layout.
                String data = (null != args && args.length > 0) ? String.valueOf(args[0]) : "none";
                mViewHolder.refreshViews(data);

                // Only the first show after a bid reports a win, since biddingNotify clears
                // mBidResponse.
                biddingNotify(true);

                mShowCount++;
            }
        });
    }

    @Override
    public void hideAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding first lets tryRefresh pass its visibility check and bind an ad that
                // loaded while the layout was on screen.
                mViewHolder.setViewVisibility(mViewHolder.mLayout, View.GONE);

                tryRefresh();

                // Example: with AdUtil.mNativeShowCount at 3, the first two hides keep the current
                // ad and the third fetches a new one.
                if (mShowCount < AdUtil.mNativeShowCount) {
                    return;
                }

                loadNewNativeAd(true);
            }
        });
    }

    @Override
    public void failedToBiding() {
        biddingNotify(false);
    }

    final void loadNewNativeAd(boolean useBidding) {
        // Calls from isReady, showAd, hideAd and error retries all pass through here; the
        // mRequestBidding check returns early while it is set.
        if (mRequestBidding) {
            return;
        }

        recordBidding();

        BiddingHelper.requestHeaderBidding(mInsActivity, getOriginAdId(), FacebookAdBidFormat.NATIVE, new BiddingHelper.BiddingListener() {
            @Override
            public void loadNormalAd(final String adId) {
                // No bid came back: the price is recorded as -1 and any stale bid is dropped, then
                // the placement loads without a payload.
                mRealPrice = -1;
                biddingRequestNormal(adId);

                mBidResponse = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNewNativeAd_(adId, null);
                    }
                });
            }

            @Override
            public void loadBiddingAd(final String adId, final BidWithNotification ad) {
                // The price is divided by 100 before it is reported, so a bid price of 250 is
                // recorded as 2.5; the bid is kept for the win notice and the show count restarts.
                biddingRequestSuccess(adId, ad.getPrice() / 100.0);

                mBidResponse = ad;
                mShowCount = 0;

                mRealPrice = ad.getPrice() / 100.0;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNewNativeAd_(adId, ad.getPayload());
                    }
                });
            }

            @Override
            public void onError(String adId, int errorCode, String errorMessage) {
                logMessage(NativeAd.class.getName(), errorCode, errorMessage);

                // Pushing the counter past the limit makes the next isReady call start a fresh
                // request instead of waiting on delayed retries.
                m_currentTryCacheTimes = getTryCacheTimes() + 1;
                isBidding = true;
                mRealPrice = 0;

                biddingRequestError(adId);
            }
        });
    }

    final void loadNewNativeAd_(String adId, String bidString) {
        // Marked not ready before the guard, so even a skipped load leaves mAdReady false.
        mAdReady = "false";
        // Skips when there is no placement id, no activity, or a load already running.
        if (null != adId && null != mInsActivity && !mLoading) {
            recordLoading();

            // The old ad is unregistered and destroyed before it is replaced, so its views and
            // listeners are released.
            if (null != mNativeAd) {
                mNativeAd.unregisterView();
                mNativeAd.destroy();
            }

            mNativeAd = new NativeAd(mInsActivity, adId);

            NativeAdBase.NativeAdLoadConfigBuilder builder = mNativeAd.buildLoadAdConfig();
            builder.withAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    logMessage(NativeAd.class.getName(), adError.getErrorCode(), adError.getErrorMessage());

                    mAdReady = "false";
                    mLoading = false;

                    // Retries after a delay while the counter stays within getTryCacheTimes();
                    // e.g. with a limit of 2 and a counter starting at 0, the first and second
                    // failures each schedule a retry and the third does not.
                    increaseCurrentTryCacheTimes();
                    if (m_currentTryCacheTimes <= getTryCacheTimes()) {
                        asynRunOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadNewNativeAd(true);
                            }
                        }, getDelayToNextCache());
                    }

                    // Every failed load reports a loss for the pending bid, if there is one.
                    failedToBiding();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adLoaded(true);

                    // Only the current ad triggers a rebind, and only while an activity is
                    // present.
                    if (mNativeAd == ad && null != mInsActivity) {
                        needRefresh = true;
                        tryRefresh();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    adClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            sendRequestEvent();

            // The bid payload ties this load to the winning auction; without it the placement
            // loads as a normal request.
            if (null != bidString) {
                builder.withBid(bidString);
            }

            mNativeAd.loadAd(builder.build());
        }
    }

    final void tryRefresh() {
        // Never rebinds while the layout is on screen; a newly loaded ad waits until hideAd hides
        // it.
        if (null != mViewHolder.mLayout && mViewHolder.mLayout.getVisibility() != View.GONE) {
            return;
        }

        if (!needRefresh) {
            return;
        }

        // Binding needs a loaded ad; otherwise needRefresh stays true and a later call tries
        // again.
        if (null != mNativeAd && mNativeAd.isAdLoaded()) {
            // The first bind inflates the layout, adds it hidden to the base container and
            // attaches the options view and AD label; later binds only rebuild the options view
            // for the new ad.
            if (null == mViewHolder.mLayout) {
                RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(mInsActivity).inflate(R.layout.in_game_layout, null, false);
                mLayout.addView(mainLayout);

                mViewHolder.bindView(mainLayout);

                mViewHolder.setViewVisibility(mViewHolder.mLayout, View.GONE);
                mViewHolder.addTag(mViewHolder.mMediaViewContainer);
            } else {
                mViewHolder.rebindAdOptions();
            }

            mViewHolder.setText(mViewHolder.mAdTitle, mNativeAd.getAdHeadline());
            mViewHolder.setText(mViewHolder.mAdBody, mNativeAd.getAdBodyText());
            mViewHolder.setText(mViewHolder.mCallToAction, mNativeAd.getAdCallToAction());

            // An empty listener makes the whole layout clickable, so taps on its background are
            // consumed by it rather than reaching views behind it.
            mViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The configured click-area mode decides which views are registered as clickable
            int clickType = AdUtil.mNativeClickAreaNew;
            // Users flagged in AdStorage.pastUser get the old click-area setting instead of the
            // new one.
            if (AdStorage.pastUser) {
                clickType = AdUtil.mNativeClickAreaOld;
            }

            List<View> mClickableViews = new ArrayList<>(3); // 点击区域
            // Cases 1, 4 and 5 fall through into case 3: 1 adds title and body, 4 leaves out the
            // title, 5 leaves out the body, then each adds icon, button and media view. Case 2
            // uses the overload without a clickable list, and any other value registers only the
            // button. Null views are skipped.
            switch (clickType) {
                case 1:
                case 4:
                case 5:
                    if (null != mViewHolder.mAdTitle && clickType != 4) {
                        mClickableViews.add(mViewHolder.mAdTitle);
                    }

                    if (null != mViewHolder.mAdBody && clickType != 5) {
                        mClickableViews.add(mViewHolder.mAdBody);
                    }

                case 3:
                    if (null != mViewHolder.mAdIcon) {
                        mClickableViews.add(mViewHolder.mAdIcon);
                    }

                    if (null != mViewHolder.mAdButton) {
                        mClickableViews.add(mViewHolder.mAdButton);
                    }

                    if (null != mViewHolder.mMediaView) {
                        mClickableViews.add(mViewHolder.mMediaView);
                    }

                    mNativeAd.registerViewForInteraction(mViewHolder.mLayout, mViewHolder.mMediaView, mViewHolder.mAdIcon, mClickableViews);
                    break;

                case 2:
                    mNativeAd.registerViewForInteraction(mViewHolder.mLayout, mViewHolder.mMediaView, mViewHolder.mAdIcon);
                    break;

                default:
                    if (null != mViewHolder.mAdButton) {
                        mClickableViews.add(mViewHolder.mAdButton);
                    }

                    mNativeAd.registerViewForInteraction(mViewHolder.mLayout, mViewHolder.mMediaView, mViewHolder.mAdIcon, mClickableViews);
                    break;
            }

            // Cleared only after registration, so later calls do nothing until another ad loads.
            needRefresh = false;
        }
    }

    final void biddingNotify(final boolean isWin) {
        try {
            if (null != mBidResponse) {
                // Taking and clearing the bid before notifying means repeated calls report it only
                // once.
                final BidWithNotification tmp = mBidResponse;
                mBidResponse = null;

                // The notice runs on a new thread, not on the UI thread that showAd uses.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isWin) {
                            tmp.notifyWin();
                        } else {
                            tmp.notifyLoss();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views of one inflated layout plus helpers that accept null views, so a layout missing an id
     * simply skips that part.
     */
    class ViewHolder {
        RelativeLayout mLayout;
        MediaView mAdIcon;
        TextView mAdTitle;
        TextView mAdBody;
        MediaView mMediaView;
        RelativeLayout mAdButton;
        RelativeLayout mMediaViewContainer;
        TextView mCallToAction;
        AdOptionsView mAdOptionsView;

        private ViewHolder() {
        }

        /**
         * Looks up each child by id; the options view is not found here but added later by addTag.
         */
        private void bindView(RelativeLayout layout) {
            mLayout = layout;
            mAdIcon = (MediaView) layout.findViewById(R.id.in_game_icon);
            mAdTitle = (TextView) layout.findViewById(R.id.in_game_title);
            mAdBody = (TextView) layout.findViewById(R.id.in_game_body);
            mMediaView = (MediaView) layout.findViewById(R.id.in_game_media);
            mAdButton = (RelativeLayout) layout.findViewById(R.id.in_game_button);
            mCallToAction = (TextView) layout.findViewById(R.id.in_game_call);

            mMediaViewContainer = (RelativeLayout) layout.findViewById(R.id.in_game_media_container);
        }

        final void setViewVisibility(View view, int visibility) {
            if (null == view) {
                return;
            }

            view.setVisibility(visibility);
        }

        private void setText(TextView view, CharSequence text) {
            if (null == view) {
                return;
            }

            view.setText(text);
        }

        /**
         * An AdOptionsView is built for one NativeAd, so after a new load it is swapped in place,
         * keeping the old layout params and staying in front.
         */
        private void rebindAdOptions() {
            if (null == mAdOptionsView || null == mMediaViewContainer) {
                return;
            }

            AdOptionsView adOptionsView = new AdOptionsView(mInsActivity, mNativeAd, null);
            adOptionsView.setLayoutParams(mAdOptionsView.getLayoutParams());
            mMediaViewContainer.removeView(mAdOptionsView);
            mMediaViewContainer.addView(adOptionsView);
            adOptionsView.bringToFront();
            mAdOptionsView = adOptionsView;
        }

        /**
         * Adds an options view at the bottom left and a small "AD" label at the bottom right of
         * the media container, both brought to the front.
         */
        private void addTag(RelativeLayout mainLayout) {
            if (null == mainLayout) {
                return;
            }

            AdOptionsView adOptionsView = new AdOptionsView(mInsActivity, mNativeAd, null);
            mainLayout.addView(adOptionsView);
            mAdOptionsView = adOptionsView;
            adOptionsView.bringToFront();

            TextView sponsoredLabel = new TextView(mInsActivity);
            sponsoredLabel.setText("AD");
            sponsoredLabel.setTextSize(9);
            sponsoredLabel.setTextColor(Color.rgb(255, 255, 255));
            sponsoredLabel.setBackgroundColor(Color.parseColor("#03A89E"));
            mainLayout.addView(sponsoredLabel);
            sponsoredLabel.bringToFront();

            RelativeLayout.LayoutParams adOptionsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adOptionsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            adOptionsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            adOptionsParams.leftMargin = 0;
            adOptionsView.setLayoutParams(adOptionsParams);

            RelativeLayout.LayoutParams sponsoredLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            sponsoredLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            sponsoredLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            sponsoredLabel.setLayoutParams(sponsoredLabelParams);
        }

        /**
         * Each key of data sizes and places one view; a key that is absent or malformed hides only
         * that view, while data that is not JSON at all hides the whole layout.
         */
        final void refreshViews(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                refreshView("view", jsonObject, mLayout);
                refreshView("icon", jsonObject, mAdIcon);
                refreshView("title", jsonObject, mAdTitle);
                refreshView("body", jsonObject, mAdBody);
                refreshView("media", jsonObject, mMediaViewContainer);
                refreshView("button", jsonObject, mAdButton);
                refreshView("action", jsonObject, mCallToAction);

                // The title is kept to one line and the body to two lines whatever the spec says.
                if (null != mAdTitle) {
                    mAdTitle.setLines(1);
                }

                if (null != mAdBody) {
                    mAdBody.setMaxLines(2);
                }
            } catch (Exception e) {
                e.printStackTrace();

                setViewVisibility(mLayout, View.GONE);
            }
        }

        /**
         * Example: {"w":300,"top":10,"left":20} gives a view 300 wide with wrapped height, pinned
         * 10 down and 20 in from the parent's top left.
         */
        private void refreshView(String key, JSONObject jsonObject, View view) {
            if (null == view || null == jsonObject) {
                return;
            }

            try {
                JSONObject viewObject = jsonObject.getJSONObject(key);
                setViewVisibility(view, View.VISIBLE);

                // A missing w or h keeps WRAP_CONTENT; values given are used as pixel sizes.
                int viewWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
                int viewHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
                if (viewObject.has("w")) {
                    viewWidth = viewObject.getInt("w");
                }

                if (viewObject.has("h")) {
                    viewHeight = viewObject.getInt("h");
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                params.height = viewHeight;
                params.width = viewWidth;

                // Each edge key anchors the view to that parent edge and uses its value as the
                // margin from it.
                if (viewObject.has("top")) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.topMargin = viewObject.getInt("top");
                }

                if (viewObject.has("left")) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.leftMargin = viewObject.getInt("left");
                }

                if (viewObject.has("right")) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = viewObject.getInt("right");
                }

                if (viewObject.has("bottom")) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.bottomMargin = viewObject.getInt("bottom");
                }

                if (viewObject.has("center")) {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                }

                if (viewObject.has("centerV")) {
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                }

                if (viewObject.has("centerH")) {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }

                // The call-to-action text is always centered in its parent, on top of whatever
                // rules the spec adds.
                if ("action".equals(key)) {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                }

                view.setLayoutParams(params);

                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // size goes through TextView.setTextSize, so it is read as scaled pixels.
                    if (viewObject.has("size")) {
                        textView.setTextSize(viewObject.getInt("size"));
                    }

                    if (viewObject.has("textColor")) {
                        textView.setTextColor(Color.parseColor(viewObject.getString("textColor")));
                    }
                }

                // color sets the background; a value that Color.parseColor rejects throws and
                // hides the view.
                if (viewObject.has("color")) {
                    view.setBackgroundColor(Color.parseColor(viewObject.getString("color")));
                }
            } catch (Exception e) {
                // Any missing key, wrong type or bad color hides just this view and leaves the
                // others as they are.
                setViewVisibility(view, View.GONE);
            }
        }
    }
}
