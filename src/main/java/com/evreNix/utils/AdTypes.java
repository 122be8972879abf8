package com.evreNix.utils;

/**
 * Maps a place key (e.g. "interstitial", "rewardvideo_shop", "open") to its ad type by prefix.
 */
public class AdTypes {
    // "interstitialvideo" before "interstitial" and "native_menu" before "native": longest prefix first
    private static final String[] TYPES = {"interstitialvideo", "interstitial", "rewardvideo", "native_menu",
            "native", "banner", "ingame", "open"};

    /**
     * E.g. "rewardvideo_shop" gives "rewardvideo". Null or an unknown key gives "", which
     * shouldUseLoader answers false for.
     */
    public static String getAdType(String placeKey) {
        if (placeKey == null) {
            return "";
        }
        for (String type : TYPES) {
            if (placeKey.startsWith(type)) {
                return type;
            }
        }
        return "";
    }

    /**
     * Full-screen types are loaded by AdLoaderManager; banners and natives load themselves when shown.
     */
    public static boolean shouldUseLoader(String type) {
        // Banner, native, native_menu and ingame return false.
        return "interstitial".equals(type) || "interstitialvideo".equals(type) || "rewardvideo".equals(type)
                || "open".equals(type);
    }
}
