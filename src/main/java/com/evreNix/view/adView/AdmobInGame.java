/*
 * Shows an AdMob unified native ad inside a game screen, placed by a JSON layout sent with each
 * show request. Loading goes through one reused AdLoader. Each loaded ad replaces and destroys the
 * previous one and sets needRefresh. tryRefresh then copies its assets into an inflated
 * UnifiedNativeAdView, but only while that view is hidden or not yet created, so a visible ad is
 * never swapped. showAd lays out and reveals the views through ViewHolder; hideAd hides them,
 * applies any pending ad and requests a new one once mShowCount reaches AdUtil.mNativeShowCount.
 * Failed loads retry after a delay until the try limit is passed, after which isReady starts a new
 * attempt.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.json.JSONObject;

class AdmobInGame extends AdViewBase {
    private RelativeLayout mNativeLayout;
    /**
     * Holds the inflated ad view and its asset views; all fields stay null until tryRefresh first
     * inflates the layout.
     */
    ViewHolder mViewHolder = new ViewHolder();
    /**
     * The ad currently bound to the view; a replaced ad is destroyed in the load callback, and
     * this one in onDestroy.
     */
    UnifiedNativeAd mNativeAd;
    /**
     * Built once on the first load and reused, so its isLoading check stops overlapping requests.
     */
    AdLoader mAdLoader;
    /**
     * Times the current ad has been shown; reset to 0 when a new ad loads and compared with
     * AdUtil.mNativeShowCount in hideAd to decide when to fetch a replacement.
     */
    int mShowCount = 0;

    AdmobInGame(AdInfoData adInfoData, String adName) {
        super(adInfoData, adName);
    }

    @Override
    public void init(Activity activity, RelativeLayout relativeLayout) {
        super.init(activity, relativeLayout);
        AdmobHelper.init(activity, getAdId());
    }

    @Override
    public String isReady() {
        // Only restarts loading after the failure callback has stopped retrying, that is once the
        // try counter has gone past getTryCacheTimes(); while retries are still scheduled this
        // just reports the current state.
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

    @Override // com.evreNix.view.adView.AdViewBase
    public void showAd(final Object[] args) {
        super.showAd(args);

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Starts the first load on demand; until an ad arrives the view fields are
                    // null, refreshViews skips them and nothing appears.
                    if (mAdLoader == null) {
                        loadNewNativeAd();
                    }
                    // "none" is not valid JSON, so without an argument refreshViews fails to parse
                    // it and hides the ad view.
                    String adJson = "none";
                    if (args != null && args.length > 0) {
                        adJson = String.valueOf(args[0]);
                    }
                    mViewHolder.refreshViews(adJson);
                    mShowCount++;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override // com.evreNix.view.adView.AdViewBase
    public void hideAd() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Hides first so that tryRefresh, which only binds while the view is gone or
                // absent, can apply an ad that arrived while this one was on screen.
                mViewHolder.setViewVisibility(mViewHolder.mLayout, View.GONE);
                tryRefresh();
                // Example: with AdUtil.mNativeShowCount at 3, the hides after the first and second
                // shows keep the same ad, and the hide after the third show requests a new one.
                if (mShowCount < AdUtil.mNativeShowCount) {
                    return;
                }
                loadNewNativeAd();
            }
        });
    }

    final void loadNewNativeAd() {
        // Loads need the activity set by init; before that the call does nothing.
        if (mInsActivity == null) {
            return;
        }
        if (mAdLoader == null) {
            mAdLoader = new AdLoader.Builder(mInsActivity, getAdId())
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .build())
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                            // Ignores an ad that arrives after the activity reference is gone.
                            if (mInsActivity == null) {
                                return;
                            }
                            mShowCount = 0;
                            adLoaded(true);
                            // Destroys the replaced ad to release it, but not when the loader
                            // hands back the same object.
                            if (mNativeAd != null && mNativeAd != ad) {
                                mNativeAd.destroy();
                            }
                            mNativeAd = ad;
                            // Forces the next tryRefresh to rebind; if the view is visible right
                            // now, the new ad waits until hideAd.
                            needRefresh = true;
                            tryRefresh();
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            logMessage(UnifiedNativeAdView.class.getName(), errorCode.getCode(), errorCode.getMessage());
                            mAdReady = "false";
                            increaseCurrentTryCacheTimes();
                            // Retries after getDelayToNextCache() while the counter is within
                            // getTryCacheTimes(); once past it, only isReady restarts loading.
                            if (m_currentTryCacheTimes <= getTryCacheTimes()) {
                                asynRunOnUiThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadNewNativeAd();
                                    }
                                }, getDelayToNextCache());
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            // Leaving the app is what gets reported as a click.
                            adClicked();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    })
                    .build();
        }
        // Skips the request while one is in flight; the callbacks above handle whichever result
        // comes back.
        if (!mAdLoader.isLoading()) {
            sendRequestEvent();
            mAdLoader.loadAd(AdmobHelper.getBuilder().build());
        }
    }

    /**
     * Set when a new ad arrives and cleared after binding, so repeated tryRefresh calls don't
     * rebind the same ad.
     */
    boolean needRefresh = true;

    final void tryRefresh() {
        // Binding happens only when the view is absent or hidden and an ad exists, so a visible
        // ad's content never changes under the user.
        if ((mViewHolder.mLayout == null || mViewHolder.mLayout.getVisibility() == View.GONE) && mNativeAd != null) {
            if (!needRefresh) {
                return;
            }
            if (mViewHolder.mLayout == null) {
                // The first bind inflates the ad layout into the container given to init and keeps
                // it hidden until showAd lays it out.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(mInsActivity).inflate(R.layout.ad_unit_admob_ingame, null, false);
                mLayout.addView(adView);
                mViewHolder.bindView(adView);
                mViewHolder.setViewVisibility(mViewHolder.mLayout, View.GONE);
            }
            mViewHolder.setText(mViewHolder.mAdTitle, mNativeAd.getHeadline());
            mViewHolder.setText(mViewHolder.mAdBody, mNativeAd.getBody());
            mViewHolder.setText(mViewHolder.mCallToAction, mNativeAd.getCallToAction());
            // The icon is optional, so without one the icon view keeps whatever drawable it had
            // before.
            if (mNativeAd.getIcon() != null) {
                mViewHolder.setIconView(mViewHolder.mAdIcon, mNativeAd.getIcon().getDrawable());
            }
            mViewHolder.setMediaView();
            // Registers the ad after its asset views are filled, so the SDK tracks impressions and
            // clicks on those views.
            mViewHolder.mLayout.setNativeAd(mNativeAd);

            mViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            needRefresh = false;
        }
    }

    class ViewHolder {
        TextView mAdBody;
        RelativeLayout mAdButton;
        ImageView mAdIcon;
        TextView mAdTitle;
        TextView mCallToAction;
        UnifiedNativeAdView mLayout;
        MediaView mMediaView;
        RelativeLayout mMediaViewContainer;

        private ViewHolder() {
        }

        /**
         * Registers each asset view with the UnifiedNativeAdView so the SDK knows which view shows
         * which asset.
         */
        private void bindView(UnifiedNativeAdView nativeAdView) {
            mLayout = nativeAdView;

            mAdIcon = mLayout.findViewById(R.id.in_game_icon);
            mAdTitle = mLayout.findViewById(R.id.in_game_title);
            mAdBody = mLayout.findViewById(R.id.in_game_body);
            mMediaView = mLayout.findViewById(R.id.in_game_media);
            mAdButton = mLayout.findViewById(R.id.in_game_button);
            mCallToAction = mLayout.findViewById(R.id.in_game_call);
            mMediaViewContainer = mLayout.findViewById(R.id.in_game_media_container);

            mLayout.setCallToActionView(mCallToAction);
            mLayout.setHeadlineView(mAdTitle);
            mLayout.setBodyView(mAdBody);
            mLayout.setIconView(mAdIcon);
            mLayout.setMediaView(mMediaView);
        }

        final void setViewVisibility(View view, int i) {
            if (view != null) {
                view.setVisibility(i);
            }
        }

        private void setText(TextView textView, CharSequence charSequence) {
            if (textView != null) {
                textView.setText(charSequence);
            }
        }

        public void setIconView(ImageView imageView, Drawable drawable) {
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
            }
        }

        private void setMediaView() {
            mLayout.setMediaView(mMediaView);
        }

        /**
         * The config maps the keys view, icon, title, body, media, button and action to per-view
         * layout objects. A key left out hides its view, and leaving out "view" hides the whole
         * ad. If the string fails to parse, the ad view is hidden. The title is then forced to one
         * line and the body to at most two.
         */
        final void refreshViews(String msg) {
            try {
                JSONObject config = new JSONObject(msg);
                refreshView("view", config, mLayout);
                refreshView("icon", config, mAdIcon);
                refreshView("title", config, mAdTitle);
                refreshView("body", config, mAdBody);
                refreshView("media", config, mMediaViewContainer);
                refreshView("button", config, mAdButton);
                refreshView("action", config, mCallToAction);
                if (mAdTitle != null) {
                    mAdTitle.setLines(1);
                }
                if (mAdBody != null) {
                    mAdBody.setMaxLines(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setViewVisibility(mLayout, View.GONE);
            }
        }

        /**
         * getJSONObject throws when the key is missing or not an object, and the catch hides the
         * view; so do a bad color string or a non-integer size. Example for "action":
         * {"w":120,"h":40,"left":8,"bottom":8,"textColor":"#FFFFFF"} gives 120 by 40, aligned to
         * the parent's left and bottom with 8-pixel margins, white text, plus the forced centering
         * below.
         */
        private void refreshView(String msg, JSONObject config, View view) {
            if (view != null && config != null) {
                try {
                    JSONObject viewConfig = config.getJSONObject(msg);
                    setViewVisibility(view, View.VISIBLE);
                    // Sizes are raw ints, wrapped when "w" or "h" is absent, e.g. {"w":200} gives
                    // width 200 and wrapped height.
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(viewConfig.has("w") ? viewConfig.getInt("w") : RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    viewConfig.has("h") ? viewConfig.getInt("h") : RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.height = (viewConfig.has("h") ? viewConfig.getInt("h") : RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = (viewConfig.has("w") ? viewConfig.getInt("w") : RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Each edge key both aligns the view to that parent edge and sets the margin;
                    // for example "top":10 pins it 10 pixels below the parent's top.
                    if (viewConfig.has("top")) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.topMargin = viewConfig.getInt("top");
                    }
                    if (viewConfig.has("left")) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.leftMargin = viewConfig.getInt("left");
                    }
                    if (viewConfig.has("right")) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.rightMargin = viewConfig.getInt("right");
                    }
                    if (viewConfig.has("bottom")) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.bottomMargin = viewConfig.getInt("bottom");
                    }
                    if (viewConfig.has("center")) {
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    if (viewConfig.has("centerV")) {
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    }
                    if (viewConfig.has("centerH")) {
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                    // The action text gets centered in its parent whatever the config says.
                    if ("action".equals(msg)) {
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    view.setLayoutParams(layoutParams);
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        // The size is read as an integer and applied in setTextSize's default
                        // unit, scaled pixels.
                        if (viewConfig.has("size")) {
                            textView.setTextSize((float) viewConfig.getInt("size"));
                        }
                        if (viewConfig.has("textColor")) {
                            textView.setTextColor(Color.parseColor(viewConfig.getString("textColor")));
                        }
                    }
                    if (viewConfig.has("color")) {
                        view.setBackgroundColor(Color.parseColor(viewConfig.getString("color")));
                    }
                } catch (Exception e) {
                    setViewVisibility(view, View.GONE);
                }
            }
        }
    }

    @Override // com.evreNix.view.adView.AdViewBase
    public void onDestroy() {
        // Destroys the held ad before releasing the shared AdMob helper and the base state.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        AdmobHelper.destroy();
        super.onDestroy();
    }
}
