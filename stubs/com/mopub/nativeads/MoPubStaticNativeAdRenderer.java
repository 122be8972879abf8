package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plain stand-in for the MoPub SDK (retired, not served; the ad service is not rebuilt): inflates the
 * binder's layout and fills its title, text and call to action.
 */
public class MoPubStaticNativeAdRenderer {
    final ViewBinder binder;

    public MoPubStaticNativeAdRenderer(ViewBinder binder) {
        this.binder = binder;
    }

    View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
    }

    /**
     * Texts only; the real renderer also loads the icon and images.
     */
    void renderAdView(View view, String title, String text, String callToAction) {
        setText(view, binder.titleId, title);
        setText(view, binder.textId, text);
        setText(view, binder.callToActionId, callToAction);
    }

    private static void setText(View root, int id, String text) {
        View v = root.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }
}
