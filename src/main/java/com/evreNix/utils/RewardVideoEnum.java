/*
 * Lists the three states a rewarded video ad can be in.
 */
package com.evreNix.utils;

/*
激励视频广告状态
 */
public enum RewardVideoEnum {
    READY,
    COMPLETED,
    FAILED
}
