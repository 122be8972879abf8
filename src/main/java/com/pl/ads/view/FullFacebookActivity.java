/*
 * Builds the Facebook native ad from the diy_ad layout: headline, body and call-to-action text,
 * plus an AdOptionsView as the media view's first child. It then registers the view for clicks.
 * The FullFacebook comes from setDataSource and is cleared by closeAd. Without it no view is built
 * and the close button shows at once.
 */
package com.pl.ads.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.internal.plugin.R;
import com.pl.ads.FullFacebook;

/**
 * Full-screen host of a FullFacebook native ad. Click area 0 makes only the button clickable, any
 * other value the whole ad; cover stretches the ad over the screen.
 */
public class FullFacebookActivity extends FullAdActivity {
    static FullFacebook mFullFacebook;

    public static void setDataSource(FullFacebook fullFacebook) {
        mFullFacebook = fullFacebook;
    }

    @Override
    View createAdView(FrameLayout container) {
        NativeAd ad = mFullFacebook == null ? null : mFullFacebook.getNativeAds();
        if (ad == null) {
            return null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.diy_ad, container, false);
        ImageView icon = view.findViewById(R.id.diy_native_ad_icon);
        MediaView media = view.findViewById(R.id.diy_native_ad_media);
        TextView cta = view.findViewById(R.id.diy_native_btn_title);
        ((TextView) view.findViewById(R.id.diy_native_ad_title)).setText(ad.getAdHeadline());
        ((TextView) view.findViewById(R.id.diy_native_ad_body)).setText(ad.getAdBodyText());
        cta.setText(ad.getAdCallToAction());
        // Index 0 puts the options view before any child the media view already holds.
        media.addView(new AdOptionsView(this, ad, null), 0);
        // Replaces the inflated layout params; FullAdActivity keeps FrameLayout params as given
        // and only sets the gravity, so the ad fills the container.
        if (mFullFacebook.mCover) {
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Example: mClickArea 0 registers only the button, so taps elsewhere on the ad do nothing;
        // 1 registers the whole view.
        ad.registerViewForInteraction(mFullFacebook.mClickArea == 0 ? cta : view, media, icon);
        return view;
    }

    @Override
    int closeTime() {
        return mFullFacebook == null ? 0 : mFullFacebook.mCloseTime;
    }

    @Override
    void closeAd() {
        if (mFullFacebook != null) {
            mFullFacebook.adsClosed();
        }
        mFullFacebook = null;
    }
}
