package com.applovin.sdk;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Plain stand-in for AppLovin MAX (the ad service itself is not rebuilt here).
 * The consent form is a plain dialog: Accept or Reject sets the user's consent, then the flow
 * completes with no error.
 */
public class AppLovinCmpService {
    public void showCmpForExistingUser(final Activity activity, final OnCompletedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Personalised ads")
                .setMessage("Allow ads to be personalised for you?")
                .setCancelable(false)
                .setPositiveButton("Accept", (dialog, which) -> complete(activity, true, listener))
                .setNegativeButton("Reject", (dialog, which) -> complete(activity, false, listener))
                .show();
    }

    private static void complete(Activity activity, boolean consent, OnCompletedListener listener) {
        AppLovinPrivacySettings.setHasUserConsent(consent, activity);
        if (listener != null) {
            listener.onCompleted(null);
        }
    }

    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }
}
