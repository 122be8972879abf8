/*
 * Lists single BI event names, each constant carrying a fixed tag and key that getTag and getKey
 * return. Several events share one tag and key: the six short-link and share-image events, the
 * three user-commit and privacy events, and the two push events.
 */
package com.caltanix.sdk.typecollection;

import com.caltanix.sdk.proguardkeep.Proguard;

public enum BiSingleEventName implements Proguard {
    /**
     * bi事件名称枚举
     */
    sdk_collection("sdk.data.eventcollection", "YOUR_EVENTCOLLECTION_KEY"),
    accepted_privacy_v("com.cmpdata.useraction", "YOUR_USERACTION_KEY"),
    ump_user_commit("com.cmpdata.useraction", "YOUR_USERACTION_KEY"),
    cmp_user_commit("com.cmpdata.useraction", "YOUR_USERACTION_KEY"),
    self_attribution_event("attribution.event", "YOUR_ATTRIBUTION_KEY"),
    delivered("sdk.push.eventhook", "YOUR_PUSH_EVENTHOOK_KEY"),
    open("sdk.push.eventhook", "YOUR_PUSH_EVENTHOOK_KEY"),
    ad_revdata("sdk.data.adrevdata", "YOUR_ADREVDATA_KEY"),
    redeem_shortLink("sdk.short.share", "YOUR_SHORT_SHARE_KEY"),
    share_shortlink("sdk.short.share", "YOUR_SHORT_SHARE_KEY"),
    installed_from_shortlink("sdk.short.share", "YOUR_SHORT_SHARE_KEY"),
    login_from_shortlink("sdk.short.share", "YOUR_SHORT_SHARE_KEY"),
    redeem_fb_shareImage("sdk.short.share", "YOUR_SHORT_SHARE_KEY"),
    share_fb_shareImage("sdk.short.share", "YOUR_SHORT_SHARE_KEY"),
    ;

    /**
     * Set only by the constructor, but public and not final, so they stay writable from outside,
     * and any change is seen by every user of that shared enum constant.
     */
    public String mtag;
    public String mkey;

    BiSingleEventName(String tag, String key) {
        this.mtag = tag;
        this.mkey = key;
    }

    public String getKey() {
        return mkey;
    }

    public String getTag() {
        return mtag;
    }
}
