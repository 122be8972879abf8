/*
 * Reports whether a banner ad loaded or failed to load.
 */
package com.adListener;

public interface BannerAdListener {
    void adLoadSuccess();
    void adLoadFailed();
}
