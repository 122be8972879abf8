package com.mopub.common;

/**
 * Plain stand-in for the MoPub SDK (not served; the ad service is not rebuilt).
 */
public class MoPubReward {
    /**
     * Label and amount are dropped here; the SDK keeps them for getLabel and getAmount.
     */
    public MoPubReward(String label, int amount) {
    }
}
