package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

/**
 * Plain stand-in for Amazon Publisher Services (APS) header bidding (the bid service is not rebuilt
 * here).
 * No Amazon bidder exists here, so every bid request ends, on the main thread, in a NO_FILL failure.
 */
public class DTBAdRequest {
    private final DTBAdNetworkInfo mNetworkInfo;
    private List<DTBAdSize> mSizes;

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
        mNetworkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        mSizes = Arrays.asList(sizes);
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(
                new AdError(AdError.ErrorCode.NO_FILL, "no APS bid")));
    }
}
