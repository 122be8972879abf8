/*
 * Drives one MAX interstitial ad and reports its load, display and close events to an IAdState
 * listener as interstitial results. The ad object lives in a static field, so every instance
 * shares it and each init call replaces it; init must run before loading or showing. A successful
 * load resets the retry counter, a failed load schedules a retry after a growing delay, and
 * closing an ad or failing to display one starts the next load. Only the first loadAd(Context)
 * call in the process attaches a DTB bid outcome before loading; each later call loads directly.
 */
package lansavan.cd.sdk.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class InterstitialAdProxy extends AdBase implements MaxAdListener {
    /**
     * Static, so it is shared by every instance of this class; isActive only checks that init has
     * set it.
     */
    private static MaxInterstitialAd mInterstitialAd;

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        // Resets the backoff, so the next failure waits 2 s again.
        mRetryAttempt = 0;
        mAdStateListener.onAdLoadResult(ad, IAdState.AdLoadState.AD_LOAD_SUCCESS, IAdState.AdType.AD_INTERSTITIAL);
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, MaxError error) {
        // Retry with exponential backoff, capped at 64 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ++mRetryAttempt))));
        mAdStateListener.onAdLoadResult(null, IAdState.AdLoadState.AD_LOAD_FAILED, IAdState.AdType.AD_INTERSTITIAL);
        mAdStateListener.onAdLoadFailedInfo(IAdState.AdType.AD_INTERSTITIAL, adUnitId, error.getCode(), error.getMessage(),
                error.getAdLoadFailureInfo(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage());
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        // Requests the next ad as soon as the shown one closes, then reports completion.
        loadAd();
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_COMPLETE, IAdState.AdType.AD_INTERSTITIAL);
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_SUCCESS, IAdState.AdType.AD_INTERSTITIAL);
    }


    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, MaxError error) {
        loadAd();
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_INTERSTITIAL);
        mAdStateListener.onAdPlayFailedInfo(IAdState.AdType.AD_INTERSTITIAL, ad.getAdUnitId(), error.getCode(), error.getMessage(),
                error.getAdLoadFailureInfo(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage());
    }

    public void addMaxAdRevenueListener(MaxAdRevenueListener listener) {
        if (mInterstitialAd != null) {
            mInterstitialAd.setRevenueListener(listener);
        }
    }


    public void init(Activity activity, IAdState listener) {
        mInterstitialAd = new MaxInterstitialAd(AdConst.getNormalIVID(), activity);
        mInterstitialAd.setListener(this);
        this.mAdStateListener = listener;
    }

    public void loadAd() {
        if (isActive()) {
            mInterstitialAd.loadAd();
        }
    }

    /**
     * Static, so the bid request happens at most once per process rather than once per instance.
     */
    private static boolean isFirstLoad = true;
    public void loadAd(Context context) {
        if (isFirstLoad) {
            isFirstLoad = false;
            // Requests a 320 by 480 video bid for the interstitial slot.
            DTBAdSize.DTBVideo size = new DTBAdSize.DTBVideo(
                    320,
                    480,
                    "YOUR_AMAZON_INTERSTITIAL_SLOT_ID"
            );
            DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(ApsAdNetwork.MAX);

            DTBAdRequest loader = new DTBAdRequest(context, networkInfo);
            loader.setSizes(size);

            // Set the listener to be notified when we receive the bid response
            loader.loadAd(new DTBAdCallback() {
                // Both callbacks start the MAX load; they differ only in the extra parameter key
                // passed on to adapters.
                @Override
                public void onSuccess(@NonNull DTBAdResponse response) {
                    // send the bid response to any pre-integrated third-party adapters
                    mInterstitialAd.setLocalExtraParameter("amazon_ad_response", response);

                    // start the AppLovin SDK load request
                    mInterstitialAd.loadAd();
                }

                @Override
                public void onFailure(@NonNull AdError adError) {
                    // Send the error to any pre-integrated third-party adapters.
                    mInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);

                    // Start the AppLovin SDK load request
                    mInterstitialAd.loadAd();
                }
            });
        } else {
            mInterstitialAd.loadAd();
        }
    }

    /**
     * False before init; otherwise the SDK's own ready state for the loaded ad.
     */
    public boolean isReady() {
        return isActive() && mInterstitialAd.isReady();
    }

    public void show() {
        if (isActive()) {
            mInterstitialAd.showAd();
            // Reported with a null ad right after showAd is requested, before the SDK confirms the
            // display through onAdDisplayed.
            mAdStateListener.onAdPlayResult(null, IAdState.AdPlayState.AD_PLAY_TRIGGER, IAdState.AdType.AD_INTERSTITIAL);
        }
    }

    /**
     * hide releases the ad through destroy rather than hiding a view; the static field keeps its
     * reference.
     */
    public void hide() {
        if (isActive()) {
            mInterstitialAd.destroy();
        }
    }

    protected boolean isActive() {
        return mInterstitialAd != null;
    }

}
