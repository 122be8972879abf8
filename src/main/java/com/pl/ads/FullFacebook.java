/*
 * Loads a single Facebook Audience Network native ad, either by placement id or from a bidding
 * payload, for display in FullFacebookActivity. Each load destroys the previous NativeAd and
 * creates a fresh one with mClickListener attached, which relays load, error and click events to
 * the DIYadsListener. showAds stores the layout, close time, click area and cover settings in
 * public fields, then passes this object through the static setDataSource and starts the activity.
 */
package com.pl.ads;

import android.app.Activity;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.pl.ads.view.DIYadsListener;
import com.pl.ads.view.FullFacebookActivity;

import java.util.ArrayList;

public class FullFacebook {
    private Activity mActivity;

    private String mId;
    /**
     * Public display settings with defaults, each overwritten by showAds.
     */
    public String mLayoutId = "0";
    public int mCloseTime = 3;
    public boolean mCover = false;
    public int mClickArea = 0;

    private NativeAd mNativeAd;

    DIYadsListener mAdListener;

    public FullFacebook(Activity context, String id, DIYadsListener listener) {
        mActivity = context;
        // Registers an empty list of test devices.
        AdSettings.addTestDevices(new ArrayList<String>());
        mAdListener = listener;
        mId = id;
    }

    public boolean isLoaded() {
        // False before the first load call, because mNativeAd is still null; after that it depends
        // on the SDK's loaded state.
        return (mNativeAd != null && mNativeAd.isAdLoaded());
    }

    public void loadAd() {
        // The old ad is destroyed before it is replaced, so only one NativeAd is held at a time.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        mNativeAd = new NativeAd(mActivity, mId);
        NativeAdBase.NativeAdLoadConfigBuilder config = mNativeAd.buildLoadAdConfig();
        config.withAdListener(mClickListener);
        mNativeAd.loadAd(config.build());
    }

    public void loadAdFromBid(String bid) {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        // Only the bid path catches exceptions. A failure while creating the ad or starting the
        // load is reported through onAdError instead of propagating to the caller.
        try {
            mNativeAd = new NativeAd(mActivity, mId);
            NativeAdBase.NativeAdLoadConfigBuilder config = mNativeAd.buildLoadAdConfig();
            config.withBid(bid);
            config.withAdListener(mClickListener);
            mNativeAd.loadAd(config.build());
        } catch (Exception e) {
            if (mAdListener != null) {
                mAdListener.onAdError();
            }
        }
    }

    public NativeAd getNativeAds() {
        return mNativeAd;
    }

    public void adsClosed() {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }

    public void showAds(Activity context, String layout, int closeTime, int clickArea, boolean cover) {
        mLayoutId = layout;
        mClickArea = clickArea;
        mCloseTime = closeTime;
        mCover = cover;
        FullFacebookActivity.setDataSource(this);
        context.startActivity(new Intent(context, FullFacebookActivity.class));
    }

    private NativeAdListener mClickListener = new NativeAdListener() {

        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
        }

        // SDK load errors and exceptions caught in loadAdFromBid both end in the same onAdError
        // call.
        @Override
        public void onError(Ad ad, AdError adError) {
            // Native ad failed to load
            if (mAdListener != null) {
                mAdListener.onAdError();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Native ad is loaded and ready to be displayed
            if (mAdListener != null) {
                mAdListener.onAdsLoaded();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Native ad clicked
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Native ad impression
        }
    };
}
