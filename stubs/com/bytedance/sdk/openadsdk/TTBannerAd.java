package com.bytedance.sdk.openadsdk;

/** Plain stand-in for the Pangle (TT) ad SDK (not served): only the members the project calls. */
public interface TTBannerAd {
}
