/*
 * Requests a single HyBid native ad for a placement and keeps it for the full-screen
 * FullPubNativeActivity. loadAds is ignored while a request is pending. Success stores the ad and
 * sets mReady, failure clears it, and each outcome is reported to the DIYadsListener. Clicks reach
 * the listener only when onAdClick is called from outside. showAds clears mReady after launching,
 * so isReady returns false until the next successful load.
 */
package com.pl.ads;

import android.app.Activity;
import android.content.Intent;

import com.pl.ads.view.DIYadsListener;
import com.pl.ads.view.FullPubNativeActivity;

import net.pubnative.lite.sdk.models.NativeAd;
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest;

public class FullPubNative {
    public int mCloseTime = 3;

    NativeAd mCurNativeAd;
    boolean mLoading = false;
    boolean mReady = false;

    private Activity mActivity;
    private String mPlacement;
    private HyBidNativeAdRequest mNativeAdRequest;

    DIYadsListener mAdListener;

    public FullPubNative(Activity context, String id, DIYadsListener listener) {
        mActivity = context;
        mPlacement = id;
        mAdListener = listener;
        // One request object is reused for every load.
        mNativeAdRequest = new HyBidNativeAdRequest();
    }

    public boolean isReady() {
        return mReady;
    }

    public void loadAds() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        // A new RequestListener is made for each load. Both of its callbacks clear mLoading, so
        // the next loadAds can proceed.
        mNativeAdRequest.load(mPlacement, new HyBidNativeAdRequest.RequestListener() {
            @Override
            public void onRequestSuccess(NativeAd nativeAd) {
                mLoading = false;
                mReady = true;
                mCurNativeAd = nativeAd;
                if (mAdListener != null) {
                    mAdListener.onAdsLoaded();
                }
            }

            @Override
            public void onRequestFail(Throwable throwable) {
                mLoading = false;
                mReady = false;
                if (mAdListener != null) {
                    mAdListener.onAdError();
                }
            }
        });
    }

    public void adsClosed() {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }

    public void onAdClick() {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    public NativeAd getNativeAd() {
        return mCurNativeAd;
    }

    public void showAds(Activity context, int closeTime) {
        mCloseTime = closeTime;
        FullPubNativeActivity.setDataSource(this);
        context.startActivity(new Intent(context, FullPubNativeActivity.class));
        // Only the flag is cleared; mCurNativeAd keeps the shown ad, so getNativeAd still returns
        // it.
        mReady = false;
    }
}
