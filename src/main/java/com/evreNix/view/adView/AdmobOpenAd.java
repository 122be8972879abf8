/*
 * Loads and shows an AdMob app-open ad in portrait orientation. init builds the single load
 * callback that stores the ad and reports success or failure. loadAd reuses an available ad, or
 * starts one request when none is loading. showAd presents mAppOpenAd and forwards the show,
 * failure and dismissal events, and a dismissal clears the stored ad.
 */
package com.evreNix.view.adView;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.evreNix.data.AdInfoData;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

class AdmobOpenAd extends AdViewBase
{
    AdmobOpenAd(AdInfoData mAdInfo, String adId) {
        super(mAdInfo, adId);
    }

    @Override
    public void init(Activity hostActivity, RelativeLayout parentLayout)
    {
        super.init(hostActivity, parentLayout);
        AdmobHelper.init(hostActivity, getAdId());

        // loadAd passes this callback to AppOpenAd.load, so init must run before loadAd; onDestroy
        // nulls it.
        mCallBack = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad)
            {
                mAppOpenAd = ad;
                adLoaded(true);
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError)
            {
                adLoadFailed();
                logMessage(AppOpenAd.class.getSimpleName(), loadAdError.getCode(), loadAdError.getMessage());
            }
        };
    }

    @Override
    public void showAd(Object[] params) {
        super.showAd(params);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mAppOpenAd is set only in onAppOpenAdLoaded, so showAd relies on an earlier
                // successful load.
                mAppOpenAd.show(mInsActivity, new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        adLoadFailed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        adShowed();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The dismissed ad is dropped so that it is not shown again.
                        mAppOpenAd = null;
                        adClosed();
                    }
                });
            }
        });
    }

    @Override
    public void loadAd()
    {
        // The checks run in order: reuse an available ad, then skip if a load is in flight, then
        // record the load before sending the request.
        if (hasUsefulAd())
        {
            adLoaded();
            return;
        }
        if (isLoading())
        {
            return;
        }
        recordLoading();
        sendRequestEvent();
        AppOpenAd.load(mInsActivity, getAdId(), AdmobHelper.getBuilder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, mCallBack);
    }

    @Override
    public void onDestroy()
    {
        AdmobHelper.destroy();
        mAppOpenAd = null;
        mCallBack = null;
        super.onDestroy();
    }

    AppOpenAd mAppOpenAd;

    private AppOpenAd.AppOpenAdLoadCallback mCallBack;
}
