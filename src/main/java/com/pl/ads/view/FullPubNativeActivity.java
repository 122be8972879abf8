/*
 * Fills the mopub_native_interstitial layout with the PubNative ad's title, description and
 * call-to-action text. The FullPubNative comes from setDataSource, and closeAd notifies and clears
 * it. Started without one, the activity shows an empty screen whose close button appears at once.
 */
package com.pl.ads.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.internal.plugin.R;
import com.pl.ads.FullPubNative;

import net.pubnative.lite.sdk.models.NativeAd;

/**
 * Full-screen host of a FullPubNative native ad; a tap on its button is the ad's click.
 */
public class FullPubNativeActivity extends FullAdActivity {
    static FullPubNative mFullPubNative;

    public static void setDataSource(FullPubNative fullPubNative) {
        mFullPubNative = fullPubNative;
    }

    @Override
    View createAdView(FrameLayout container) {
        NativeAd ad = mFullPubNative == null ? null : mFullPubNative.getNativeAd();
        if (ad == null) {
            return null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.mopub_native_interstitial, container, false);
        ((TextView) view.findViewById(R.id.native_ad_title)).setText(ad.getTitle());
        ((TextView) view.findViewById(R.id.native_ad_body)).setText(ad.getDescription());
        TextView cta = view.findViewById(R.id.native_btn_title);
        cta.setText(ad.getCallToActionText());
        // Captured in a local because closeAd sets the static field to null. The click handler
        // still reaches the same source instead of reading a field that may be null.
        final FullPubNative source = mFullPubNative;
        cta.setOnClickListener(v -> source.onAdClick());
        return view;
    }

    @Override
    int closeTime() {
        return mFullPubNative == null ? 0 : mFullPubNative.mCloseTime;
    }

    @Override
    void closeAd() {
        if (mFullPubNative != null) {
            mFullPubNative.adsClosed();
        }
        mFullPubNative = null;
    }
}
