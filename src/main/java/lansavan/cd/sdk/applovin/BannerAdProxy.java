/*
 * Wraps a single MAX banner view that is attached to the bottom of the activity's content root,
 * and forwards its load and display events to an IAdState listener as banner results. init must
 * run before anything else because it creates the view; the load, show and hide paths check
 * isActive (mAdView non-null) or use the view directly. Loads go through loadAd(), or through
 * loadAd(Context), which first makes a DTB bid request and passes its outcome into the view before
 * loading. The view stays hidden with auto-refresh stopped until show() is called, and mIsReady
 * records that at least one ad has loaded.
 */
package lansavan.cd.sdk.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.unity3d.player.R;

import java.util.concurrent.TimeUnit;

import lansavan.cd.sdk.log.LogCenter;

public class BannerAdProxy extends AdBase implements MaxAdViewAdListener {
    /**
     * Set by the first successful load and not cleared in this class; until it is set, loads keep
     * the banner hidden.
     */
    private boolean mIsReady;
    private MaxAdView mAdView;
    /**
     * True once initWithAdaptiveBanner has run; it decides which height getBannerHeight reports.
     */
    private boolean mIsAdaptiveBanner;

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        LogCenter.eTest("AppLovinSdk", "ad channel: " + ad.getNetworkName());
        // Only the first load hides the view, so an ad that loads before show() stays out of
        // sight. Later refresh loads leave the visibility as the caller set it.
        if (!mIsReady) {
            hide();
        }

        mIsReady = true;
        mAdStateListener.onAdLoadResult(ad, IAdState.AdLoadState.AD_LOAD_SUCCESS, IAdState.AdType.AD_BANNER);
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

        mAdStateListener.onAdLoadResult(null, IAdState.AdLoadState.AD_LOAD_FAILED, IAdState.AdType.AD_BANNER);
        mAdStateListener.onAdLoadFailedInfo(IAdState.AdType.AD_BANNER, adUnitId, error.getCode(), error.getMessage(),
                error.getAdLoadFailureInfo(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage());
    }


    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_SUCCESS, IAdState.AdType.AD_BANNER);
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {

    }


    @Override
    public void onAdExpanded(@NonNull MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(@NonNull MaxAd ad) {

    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {

    }


    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, MaxError error) {
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_BANNER);
        mAdStateListener.onAdPlayFailedInfo(IAdState.AdType.AD_BANNER, ad.getAdUnitId(), error.getCode(), error.getMessage(),
                error.getAdLoadFailureInfo(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage());
    }

    /**
     * Has no effect before init, because mAdView is still null then.
     */
    public void addMaxAdRevenueListener(MaxAdRevenueListener listener) {
        if (mAdView != null) {
            mAdView.setRevenueListener(listener);
        }

    }


    public void init(Activity activity, IAdState listener) {
        this.mAdStateListener = listener;
        initWithAdaptiveBanner(activity);
    }

    public void loadAd() {
        if (isActive()) {
            mAdView.loadAd();
            // Keeps a banner that has never loaded hidden while its first load runs.
            if (!isReady()) {
                hide();
            }
        }
    }

    public void loadAd(Context context) {
        // Tablets get the leaderboard format and other devices the standard banner; the bid size
        // copies that format's width and height.
        MaxAdFormat adFormat = AppLovinSdkUtils.isTablet(context) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;

        DTBAdSize size = new DTBAdSize(adFormat.getSize().getWidth(), adFormat.getSize().getHeight(), "YOUR_AMAZON_BANNER_SLOT_ID");
        DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(ApsAdNetwork.MAX);

        DTBAdRequest loader = new DTBAdRequest(context, networkInfo);

        loader.setSizes(size);

        // Set the listener to be notified when we receive the bid response
        loader.loadAd(new DTBAdCallback() {
            // Both callbacks still start the MAX load and differ only in the extra parameter key.
            // They use mAdView without the isActive check, so init must have run first.
            @Override
            public void onSuccess(@NonNull DTBAdResponse response) {
                // send the bid response to any pre-integrated third-party adapters
                mAdView.setLocalExtraParameter("amazon_ad_response", response);
                // start the AppLovin SDK load request
                mAdView.loadAd();

                // Hides the view and stops auto-refresh as soon as the load starts, whatever
                // mIsReady is, so show() is needed afterwards.
                hide();
            }

            @Override
            public void onFailure(@NonNull AdError adError) {
                // Send the error to any pre-integrated third-party adapters.
                mAdView.setLocalExtraParameter("amazon_ad_error", adError);
                // Start the AppLovin SDK load request
                mAdView.loadAd();

                hide();
            }
        });
    }

    public boolean isReady() {
        return mIsReady;
    }


    /**
     * Auto-refresh runs only while the banner is visible; hide() stops it again.
     */
    public void show() {
        if (isActive()) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.startAutoRefresh();
        }
    }

    public void hide() {
        if (isActive()) {
            mAdView.setVisibility(View.GONE);
            mAdView.stopAutoRefresh();
        }
    }

    /**
     * Returns pixels: after init, the adaptive banner height converted from dp; otherwise the
     * fixed banner_height dimension.
     */
    public int getBannerHeight(Activity activity) {
        if (mIsAdaptiveBanner) {
            return AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        }

        return activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
    }

    public boolean isBannerShow() {
        // isShown also requires the view to be attached and every ancestor to be visible, not only
        // the view's own VISIBLE flag.
        return mAdView != null && mAdView.isShown();
    }

    protected boolean isActive() {
        return mAdView != null;
    }

    private void initWithAdaptiveBanner(Activity activity) {
        mAdView = new MaxAdView(AdConst.getNormalBannerID(), activity);
        mAdView.setListener(this);
        // The adaptive banner height for this activity, given in dp and converted to px, is the
        // same value getBannerHeight returns.
        int heightPx = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());

        // Full width, anchored to the bottom of the content root.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
        params.gravity = Gravity.BOTTOM;
        mAdView.setLayoutParams(params);

        // Set this extra parameter to use adaptive banners.
        mAdView.setExtraParameter("adaptive_banner", "true");

        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // The view is added once per init call; a second init adds another view and replaces the
        // reference.
        rootView.addView(mAdView);

        mIsAdaptiveBanner = true;
    }
}
