/*
 * Loads a batch of Facebook Audience Network native ads through a NativeAdsManager with auto
 * refresh turned off, and relays load success and failure to a DIYadsListener. After onAdsLoaded
 * fires, getNativeAds pulls the ads out and attaches a click listener to each, so clicks also
 * reach the DIYadsListener. showAds passes this object to DIYFacebookActivity through its static
 * setDataSource before starting it, and adsClosed reports the close.
 */
package com.pl.ads;

import android.app.Activity;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.pl.ads.view.DIYFacebookActivity;
import com.pl.ads.view.DIYadsListener;

import java.util.ArrayList;

public class DIYFacebook {
    private NativeAdsManager mNativeAdsManager;

    DIYadsListener mAdListener;

    public DIYFacebook(Activity context, String id, int size, DIYadsListener listener) {
        mNativeAdsManager = new NativeAdsManager(context, id, size);
        // With auto refresh off, new ads arrive only when loadAds is called again.
        mNativeAdsManager.disableAutoRefresh();
        // mLoadListener is a field initializer, which runs before the constructor body, so it is
        // already non-null here even though it is declared further down.
        mNativeAdsManager.setListener(mLoadListener);
        mAdListener = listener;
    }

    public boolean isLoaded() {
        return mNativeAdsManager.isLoaded();
    }

    public void loadAds() {
        mNativeAdsManager.loadAds();
    }

    public ArrayList<NativeAd> getNativeAds() {
        ArrayList<com.facebook.ads.NativeAd> ads = new ArrayList<>();
        // The unique count bounds the loop, so nextNativeAd is called at most that many times. A
        // null result is skipped, so the list can be shorter than count, or empty if nothing
        // loaded.
        int count = mNativeAdsManager.getUniqueNativeAdCount();
        for (int i = 0; i < count; i++) {
            com.facebook.ads.NativeAd ad = mNativeAdsManager.nextNativeAd();
            if (ad != null) {
                // Of mClickListener's callbacks, only onAdClicked forwards anything; the others
                // are left empty.
                ad.setAdListener(mClickListener);
                ads.add(ad);
            }
        }
        return ads;
    }

    public void adsClosed() {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }

    public void showAds(Activity context) {
        DIYFacebookActivity.setDataSource(this);
        context.startActivity(new Intent(context, DIYFacebookActivity.class));
    }

    private NativeAdsManager.Listener mLoadListener = new NativeAdsManager.Listener() {
        @Override
        public void onAdsLoaded() {
            if (mAdListener != null) {
                mAdListener.onAdsLoaded();
            }
        }

        @Override
        public void onAdError(AdError adError) {
            if (mAdListener != null) {
                mAdListener.onAdError();
            }
        }
    };

    private NativeAdListener mClickListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdClicked(Ad ad) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }
    };
}
