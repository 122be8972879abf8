/*
 * Requests one Google unified native ad through an AdLoader and keeps the latest result, with a
 * ready flag, for full-screen display. The loaded callback stores the ad and sets mReady, and a
 * failure clears it. Leaving the application is reported as a click. Each of these events is
 * relayed to the DIYadsListener. showAds records the close time, hands this object to
 * FullAdmobActivity through its static setDataSource and starts it. getNativeAd and mCloseTime
 * expose what was stored.
 */
package com.pl.ads;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pl.ads.view.DIYadsListener;
import com.pl.ads.view.FullAdmobActivity;

public class FullAdmob {
    /**
     * Default of 3, replaced by the value passed to each showAds call.
     */
    public int mCloseTime = 3;

    UnifiedNativeAd mNativeAd;
    /**
     * Set true only when an ad arrives and false only on a load failure. showAds does not reset
     * it, so it stays true after a show until a later load fails.
     */
    boolean mReady = false;

    private AdLoader mAdLoader;

    DIYadsListener mAdListener;

    public FullAdmob(Activity context, String id, DIYadsListener listener) {
        mAdListener = listener;
        mAdLoader = new AdLoader.Builder(context, id)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(0).build())
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // Each successful load overwrites the previous ad reference.
                        mNativeAd = nativeAd;
                        mReady = true;
                        if (mAdListener != null) {
                            mAdListener.onAdsLoaded();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        mReady = false;
                        if (mAdListener != null) {
                            mAdListener.onAdError();
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        if (mAdListener != null) {
                            mAdListener.onAdClicked();
                        }
                    }
                })
                .build();
    }

    /**
     * Returns false when there is no loader, otherwise the loader's own in-flight state.
     */
    public boolean isLoading() {
        if (mAdLoader != null) {
            return mAdLoader.isLoading();
        }
        return false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void loadAds() {
        // Skips the request while one is in flight, so repeated loadAds calls do not stack
        // requests.
        if (mAdLoader != null && !mAdLoader.isLoading()) {
            mAdLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    public void adsClosed() {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }

    public UnifiedNativeAd getNativeAd() {
        return mNativeAd;
    }

    public void showAds(Activity context, int closeTime) {
        mCloseTime = closeTime;
        FullAdmobActivity.setDataSource(this);
        context.startActivity(new Intent(context, FullAdmobActivity.class));
    }
}
