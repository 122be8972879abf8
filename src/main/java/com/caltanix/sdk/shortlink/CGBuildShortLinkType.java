package com.caltanix.sdk.shortlink;

/**
 * The kinds of short and deep links the SDK handles.
 */
public enum CGBuildShortLinkType {
    CGBuildShortLinkTypeAdjust,
    CGBuildShortLinkTypeFacebook,
    CGBuildShortLinkTypeFirebase,
    CGBuildShortLinkTypeVipMall,
    CGBuildShortLinkTypeWebShop,
    CGBuildShortLinkTypeWebShopCN
}
