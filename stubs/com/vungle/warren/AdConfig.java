package com.vungle.warren;

/** Plain stand-in for the Vungle SDK (not served): only the members the project calls. */
public class AdConfig {
    public enum AdSize { VUNGLE_DEFAULT, BANNER, BANNER_SHORT, BANNER_LEADERBOARD, VUNGLE_MREC }
}
