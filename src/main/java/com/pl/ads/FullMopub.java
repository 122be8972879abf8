/*
 * Requests MoPub native ads rendered by a static renderer bound to the mopub_native_interstitial
 * layout, and tracks whether a request is in flight and whether an ad is ready. On success the ad
 * is stored, mEventListener is attached so clicks reach the DIYadsListener, and onAdsLoaded is
 * reported. On failure both flags are cleared and onAdError is reported. showAds records the close
 * time, hands this object to FullMopubActivity through setDataSource and starts it.
 */
package com.pl.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.internal.plugin.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.pl.ads.view.DIYadsListener;
import com.pl.ads.view.FullMopubActivity;

public class FullMopub {
    public int mCloseTime = 3;

    NativeAd mCurNativeAd;
    /**
     * Guards loadAds. Only the two network callbacks clear it, so if neither callback ever
     * arrives, no further request is made.
     */
    boolean mLoading = false;
    boolean mReady = false;

    private MoPubNative mMoPubNative;
    /**
     * As a field initializer this exists before the constructor runs, so the load callback can
     * attach it to every ad it receives.
     */
    NativeAd.MoPubNativeEventListener mEventListener = new NativeAd.MoPubNativeEventListener() {
        @Override
        public void onImpression(View view) {

        }

        @Override
        public void onClick(View view) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
        }
    };

    DIYadsListener mAdListener;

    public FullMopub(Activity context, String id, DIYadsListener listener) {
        mAdListener = listener;
        mMoPubNative = new MoPubNative(context, id,
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(NativeAd nativeAd) {
                        mLoading = false;
                        mReady = true;
                        mCurNativeAd = nativeAd;
                        // Attaching it here means clicks on a loaded ad reach
                        // mAdListener.onAdClicked; impressions are ignored.
                        mCurNativeAd.setMoPubNativeEventListener(mEventListener);
                        if (mAdListener != null) {
                            mAdListener.onAdsLoaded();
                        }
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        mLoading = false;
                        mReady = false;
                        if (mAdListener != null) {
                            mAdListener.onAdError();
                        }
                    }
                });
        // Maps each ad asset to a view id in the layout. The renderer is registered in the
        // constructor, so it is in place before any makeRequest call.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.mopub_native_interstitial)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_body)
                .iconImageId(R.id.native_ad_icon)
                .mainImageId(R.id.native_ad_media)
                .callToActionId(R.id.native_btn_title)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        mMoPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));
    }

    public boolean isReady() {
        return mReady;
    }

    public void loadAds() {
        // Returns without a new request while one is pending, so duplicate calls are ignored.
        if (mLoading) {
            return;
        }
        mLoading = true;
        mMoPubNative.makeRequest();
    }

    public void adsClosed() {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }

    public NativeAd getNativeAd() {
        return mCurNativeAd;
    }

    public void showAds(Activity context, int closeTime) {
        mCloseTime = closeTime;
        FullMopubActivity.setDataSource(this);
        context.startActivity(new Intent(context, FullMopubActivity.class));
    }
}
