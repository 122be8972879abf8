/*
 * Declares the callbacks an ad proxy uses to report load and play outcomes to its owner, each
 * tagged with the kind of ad and, for results, the MAX ad involved.
 */
package lansavan.cd.sdk.applovin;

import com.applovin.mediation.MaxAd;

/**
 * What the ad proxies report to their owner (AdCenter).
 */
public interface IAdState {
    enum AdLoadState {
        AD_LOAD_SUCCESS,
        AD_LOAD_FAILED
    }

    enum AdPlayState {
        AD_PLAY_SUCCESS,
        AD_PLAY_FAILED,
        AD_PLAY_COMPLETE,
        AD_PLAY_TRIGGER,
        AD_PLAY_REWARD_GOT
    }

    enum AdType {
        AD_BANNER,
        AD_INTERSTITIAL,
        AD_REWARD_VIDEO
    }

    void onAdLoadResult(MaxAd ad, AdLoadState state, AdType type);

    void onAdPlayResult(MaxAd ad, AdPlayState state, AdType type);

    /**
     * Failure details carry the ad unit id, the error code and message, the load failure text, and
     * the network's own code and message.
     */
    void onAdLoadFailedInfo(AdType type, String adUnitId, int code, String message, String loadFailureInfo,
                            int networkCode, String networkMessage);

    void onAdPlayFailedInfo(AdType type, String adUnitId, int code, String message, String loadFailureInfo,
                            int networkCode, String networkMessage);
}
