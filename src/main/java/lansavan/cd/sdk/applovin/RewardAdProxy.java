/*
 * Drives one MAX rewarded ad and reports its load, display, failure and reward events to an
 * IAdState listener as reward-video results. init obtains the ad from MaxRewardedAd.getInstance
 * for the configured unit and must run before loading or showing. A successful load resets the
 * retry counter, a failed load retries after a growing delay, and both closing an ad and failing
 * to display one start the next load. The reward is reported on its own through onUserRewarded,
 * and closing reports nothing. Only the first loadAd(Context) call in the process attaches a DTB
 * bid outcome before loading.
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
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class RewardAdProxy extends AdBase implements MaxRewardedAdListener {
    private MaxRewardedAd mRewardedAd;


    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        // Resets the backoff, so the next failure waits 2 s again.
        mRetryAttempt = 0;
        mAdStateListener.onAdLoadResult(ad, IAdState.AdLoadState.AD_LOAD_SUCCESS, IAdState.AdType.AD_REWARD_VIDEO);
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
        mAdStateListener.onAdLoadResult(null, IAdState.AdLoadState.AD_LOAD_FAILED, IAdState.AdType.AD_REWARD_VIDEO);
        mAdStateListener.onAdLoadFailedInfo(IAdState.AdType.AD_REWARD_VIDEO, adUnitId, error.getCode(), error.getMessage(),
                error.getAdLoadFailureInfo(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage());
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_SUCCESS, IAdState.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, MaxError error) {
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_REWARD_VIDEO);
        mAdStateListener.onAdPlayFailedInfo(IAdState.AdType.AD_REWARD_VIDEO, ad.getAdUnitId(), error.getCode(), error.getMessage(),
                error.getAdLoadFailureInfo(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage());
        // Reloads after reporting the failure, so the listener hears about it before a new request
        // starts.
        loadAd();
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        // Only reloads; no play result is reported when the ad closes.
        loadAd();
    }

    @Override
    public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward maxReward) {
        // The only place a reward result is reported; it is separate from the close event.
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_REWARD_GOT, IAdState.AdType.AD_REWARD_VIDEO);
    }


    public void addMaxAdRevenueListener(MaxAdRevenueListener listener) {
        if (mRewardedAd != null) {
            mRewardedAd.setRevenueListener(listener);
        }
    }


    public void init(Activity activity, IAdState listener) {
        mRewardedAd = MaxRewardedAd.getInstance(AdConst.getNormalRVID(), activity);
        mRewardedAd.setListener(this);
        this.mAdStateListener = listener;
    }

    public void loadAd() {
        if (isActive()) {
            mRewardedAd.loadAd();
        }
    }

    /**
     * Static and belongs to this class, so it is separate from the interstitial's flag; the bid
     * request runs at most once per process.
     */
    private static boolean isFirstLoad = true;
    public void loadAd(Context context) {
        if (isFirstLoad) {
            isFirstLoad = false;
            DTBAdSize.DTBVideo size = new DTBAdSize.DTBVideo(
                    320,
                    480,
                    "YOUR_AMAZON_REWARDED_SLOT_ID"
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
                    mRewardedAd.setLocalExtraParameter("amazon_ad_response", response);

                    // start the AppLovin SDK load request
                    mRewardedAd.loadAd();
                }

                @Override
                public void onFailure(@NonNull AdError adError) {
                    // Send the error to any pre-integrated third-party adapters.
                    mRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);

                    // Start the AppLovin SDK load request
                    mRewardedAd.loadAd();
                }
            });
        } else {
            mRewardedAd.loadAd();
        }
    }

    /**
     * False before init; otherwise the SDK's own ready state for the loaded ad.
     */
    public boolean isReady() {
        return isActive() && mRewardedAd.isReady();
    }


    public void show() {
        if (isActive()) {
            // No trigger result is reported here; the first report comes from onAdDisplayed or
            // onAdDisplayFailed.
            mRewardedAd.showAd();
        }
    }

    public void hide() {
        if (isActive()) {
            // Releases the ad through destroy; the field keeps its reference, so isActive still
            // returns true.
            mRewardedAd.destroy();
        }
    }

    protected boolean isActive() {
        return mRewardedAd != null;
    }

}
