package com.mopub.common;

/**
 * Plain stand-in for the MoPub SDK (not served; the ad service is not rebuilt).
 */
public class MoPubReward {
    private final String label;
    private final int amount;

    public MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
