/*
 * Reports the ad's close to the shared listener, clears the activity's static ad and listener, and
 * finishes the activity.
 */
package com.pl.ads.view;

import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;

class AdmobOpenAdCloseCallback extends AppOpenAdPresentationCallback {

    final AdmobOpenAdActivity activity;

    AdmobOpenAdCloseCallback(AdmobOpenAdActivity activity) {
        this.activity = activity;
    }

    public void onAppOpenAdClosed() {
        // The close was already handled, by this callback or by onDestroy.
        if (AdmobOpenAdActivity.mListener == null) {
            return;
        }
        AdmobOpenAdActivity.mListener.onOpenAdClosed();
        AdmobOpenAdActivity.mListener = null;
        AdmobOpenAdActivity.mAppOpenAd = null;
        activity.finish();
    }

}
