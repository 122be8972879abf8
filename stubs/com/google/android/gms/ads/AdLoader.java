package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import standin.ads.StandInAds;

/**
 * Plain stand-in for Google Mobile Ads (Play services are not served; the ad service is not rebuilt):
 * loads one unified native ad on the main thread, unless the unit has no fill (StandInAds).
 */
public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        nativeListener = b.nativeListener;
        installListener = b.installListener;
        contentListener = b.contentListener;
        adListener = b.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Fill comes from StandInAds.fills for the unit and is answered on the main thread, where the
     * real loader asks Google's ad servers.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        StandInAds.post(() -> {
            loading = false;
            if (StandInAds.fills(adUnitId)) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                // Only one format is delivered, picked by which listener was set (unified, then
                // app install, then content). With the real loader, the format follows the ad that
                // is served.
                if (nativeListener != null) {
                    nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(adUnitId, adListener));
                } else if (installListener != null) {
                    installListener.onAppInstallAdLoaded(new NativeAppInstallAd(adUnitId));
                } else if (contentListener != null) {
                    contentListener.onContentAdLoaded(new NativeContentAd(adUnitId));
                }
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(LoadAdError.ERROR_CODE_NO_FILL);
                adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }

    public static class Builder {
        final String adUnitId;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * Native ad options are ignored in this stub.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
