/*
 * Wraps a MoPub rewarded video ad unit in the shared ad base. init sets up the helper for the unit
 * id, and loadAd registers the listener and starts a load. Each timer tick polls availability into
 * mAdReady, and showAd plays a cached video or reports a reward failure. SDK callbacks become the
 * base's loaded, failed, shown, clicked, closed and rewarded events, and activity lifecycle calls
 * are forwarded to MoPub.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

class MopubRewardVideo extends AdViewBase {

    MopubRewardVideo(AdInfoData mAdInfoData, String network) {
        super(mAdInfoData, network);
    }

    public void init(Activity activity, RelativeLayout mLayout) {
        super.init(activity, mLayout);
        MopubHelper.init(activity, this.getAdId());
    }

    @Override
    public void showAd(final Object... os) {
        super.showAd(os);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Availability is checked again at show time rather than read from mAdReady, which
                // only changes on timer ticks; with no cached video the caller gets a reward
                // failure instead of nothing.
                if (MoPubRewardedVideos.hasRewardedVideo(getAdId())) {
                    MoPubRewardedVideos.showRewardedVideo(getAdId());
                } else {
                    adRewardFailed();
                }
            }
        });
    }

    @Override
    public void onUpdateTimer() {
        super.onUpdateTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MoPubRewardedVideos.hasRewardedVideo(getAdId())) {
                    // mAdReady is a string flag, "true" or "false", written on the UI thread on
                    // each tick.
                    mAdReady = "true";
                } else {
                    mAdReady = "false";
                }
            }
        });
    }

    @Override
    public void loadAd() {
        // A still-usable ad is reported as loaded straight away, with no new request.
        if (this.hasUsefulAd()) {
            adLoaded();
        } else {
            // The listener is set before the loading check, so it is in place even while an
            // earlier load is still running.
            MopubHelper.setRewardListener(this.getAdId(), mRewardedVideoListener);
            // isLoading stops duplicate loads; recordLoading sets the state this check reads, so
            // it must come before the load call.
            if (!this.isLoading()) {
                this.sendRequestEvent();
                this.recordLoading();
                // Consent is refreshed just before each load so the request carries the current
                // setting.
                MopubHelper.refreshUserConsent();
                MoPubRewardedVideos.loadRewardedVideo(this.getAdId());
            }
        }
    }

    @Override
    public void onStart() {
        // MoPub hears about lifecycle changes only once an activity has been supplied; the base
        // call runs either way.
        if (mInsActivity != null) {
            MoPub.onStart(mInsActivity);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (mInsActivity != null) {
            MoPub.onStop(mInsActivity);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        if (mInsActivity != null) {
            MoPub.onResume(mInsActivity);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mInsActivity != null) {
            MoPub.onPause(mInsActivity);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mInsActivity != null) {
            MoPub.onDestroy(mInsActivity);
        }
        // Clears the helper state after MoPub is told the activity is gone, and lets the base
        // clean up last.
        MopubHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * Each SDK callback maps one to one onto a base event; the adUnitId arguments are not compared
     * with getAdId.
     */
    private MoPubRewardedVideoListener mRewardedVideoListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            adLoaded(true);
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            // The error code's hashCode serves as the numeric code in the log entry, with its text
            // as the message.
            logMessage(MoPubRewardedVideos.class.getName(), errorCode.hashCode(), errorCode.toString());
            adLoadFailed();
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            adShowed();
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            // A playback error counts as a reward failure, the same outcome as showing with
            // nothing cached.
            adRewardFailed();
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            adClicked();
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            adClosed();
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            // The reward is granted whatever reward amount or unit ids are passed in.
            adRewarded();
        }
    };
}
