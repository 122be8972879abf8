package com.unity3d.services.banners;

/** Plain stand-in for the Unity Ads SDK (not served; not the engine): only the members the project calls. */
public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
