package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;

import standin.ads.StandInAds;

/** Plain stand-in for the Pangle (TT) ad SDK (not served): the loader that createAdNative hands out. */
class StandInAdNative implements TTAdNative {
    static final int NO_AD = 20001;
    static final int NOT_INIT = 40000;

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    /** 0 when the slot fills, else the error code. */
    private static int check(AdSlot slot) {
        // In this stub a load fails only when init failed or StandInAds.fills rejects the code id;
        // there is no network request.
        if (!TTAdSdk.isInitSuccess()) return NOT_INIT;
        return StandInAds.fills(slot.codeId) ? 0 : NO_AD;
    }

    @Override
    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        StandInAds.post(() -> {
            int error = check(slot);
            if (error != 0) listener.onError(error, "no ad");
            else listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot)));
        });
    }

    @Override
    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        StandInAds.post(() -> {
            int error = check(slot);
            if (error != 0) {
                listener.onError(error, "no ad");
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    @Override
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        StandInAds.post(() -> {
            int error = check(slot);
            if (error != 0) {
                listener.onError(error, "no ad");
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.rewardAmount, slot.rewardName));
            listener.onRewardVideoCached();
        });
    }
}
