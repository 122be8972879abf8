/*
 * Wraps a Google Mobile Ads NativeExpressAdView, sized from two integer resources, and translates
 * its load, failure and leave-application callbacks into the shared DIYadsListener. Callers build
 * it, call loadAds, then showAds, which hands this object to DIYAdmobActivity through a static
 * setter before starting that activity. adsClosed forwards the close event to the same listener.
 */
package com.pl.ads;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.plugin.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pl.ads.view.DIYAdmobActivity;
import com.pl.ads.view.DIYadsListener;

public class DIYAdmob {
    private NativeExpressAdView mNativeExpressAdView;

    DIYadsListener mAdListener;

    public DIYAdmob(Activity context, String id, DIYadsListener listener) {
        int width = context.getResources().getInteger(R.integer.admob_native_diy_width);
        int height = context.getResources().getInteger(R.integer.admob_native_diy_height);
        mNativeExpressAdView = new NativeExpressAdView(context);
        mNativeExpressAdView.setAdSize(new AdSize(width, height));
        mNativeExpressAdView.setAdUnitId(id);
        // The anonymous listener reads the mAdListener field each time a callback runs, so the
        // assignment at the end of the constructor is seen by any callback that arrives
        // afterwards.
        mNativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mAdListener != null) {
                    mAdListener.onAdsLoaded();
                }
            }
        });

        mAdListener = listener;
    }

    public void loadAds() {
        AdRequest.Builder builder = new AdRequest.Builder();
        mNativeExpressAdView.loadAd(builder.build());
    }

    public NativeExpressAdView getAdView() {
        return mNativeExpressAdView;
    }

    public void adsClosed() {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }

    public void showAds(Activity context) {
        // The activity gets this instance through the static setDataSource rather than through the
        // Intent, so this call has to come before startActivity.
        DIYAdmobActivity.setDataSource(this);
        context.startActivity(new Intent(context, DIYAdmobActivity.class));
    }
}
