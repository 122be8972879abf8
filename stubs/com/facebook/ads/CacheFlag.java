package com.facebook.ads;

import java.util.EnumSet;

/**
 * Plain stand-in for Facebook Audience Network (an ad service, not rebuilt).
 */
public enum CacheFlag {
    NONE, ICON, IMAGE, VIDEO;

    public static final EnumSet<CacheFlag> ALL = EnumSet.allOf(CacheFlag.class);
}
