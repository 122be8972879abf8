package com.caltanix.sdk.account;

import java.util.Locale;

/**
 * The ways to log in or bind. Each type has its group, the name Unity and the social module use
 * for it, and the platform prefix of its platform_id on the wire ("fb:123").
 */
public enum CGAccountType {
    /**
     * Express and Cache share the Express group and the "express" platform, so fromAccountType
     * gives the same name for both.
     */
    Express(Group.Express, "express", "express"),
    Cache(Group.Express, "cache", "express"),
    Email(Group.Email, "email", "email"),
    Mobile(Group.Mobile, "mobile", "mobile"),
    Platform(Group.Platform, "platform", "platform"),
    Facebook(Group.Social, "facebook", "fb"),
    Google(Group.Social, "google", "google"),
    Googlepgs(Group.Social, "googlepgs", "google-pgs"),
    Googleplus(Group.Social, "googleplus", "googleplus"),
    Twitter(Group.Social, "twitter", "twitter"),
    Naver(Group.Social, "naver", "naver"),
    VK(Group.Social, "vk", "vk"),
    Wechat(Group.Social, "wechat", "wechat"),
    Apple(Group.Social, "apple", "apple"),
    Huawei(Group.Social, "huawei", "huawei"),
    QQ(Group.Social, "qq", "qq"),
    Taptap(Group.Social, "taptap", "taptap"),
    CnMedia(Group.Social, "cn-media", "cn-media"),
    Douyin(Group.Social, "douyin", "douyin"),
    Alipay(Group.Social, "alipay", "alipay"),
    Cgid(Group.Social, "cgid", "cgid");

    public enum Group {
        Social, Email, Express, Platform, Mobile
    }

    private final Group group;
    private final String socialType;
    private final String socialPlatform;

    CGAccountType(Group group, String socialType, String socialPlatform) {
        this.group = group;
        this.socialType = socialType;
        this.socialPlatform = socialPlatform;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * The name Unity sends and the social module answers to.
     */
    public String getSocialType() {
        return socialType;
    }

    public String getSocialPlatform() {
        return socialPlatform;
    }

    /**
     * The passport "method" that logs in with this type.
     */
    public String getApi() {
        // The group alone picks the method: Social and Platform types both use "login_social", for
        // example Facebook and Platform.
        switch (group) {
            case Email:
                return "login";
            case Mobile:
                return "login_mobile";
            case Express:
                return "login_guest";
            default:
                return "login_social";
        }
    }

    /**
     * Accepts the enum name or the social type, in any case; null or "" gives null, an unknown
     * name too.
     */
    public static CGAccountType fromString(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        // Declaration order decides; the first type that matches is returned.
        for (CGAccountType type : values()) {
            // The enum name matches in any case; the social type matches after lowercasing with
            // Locale.ROOT, so the device language has no effect. "FACEBOOK" and "facebook" both
            // give Facebook, while the platform name "fb" gives null.
            if (type.name().equalsIgnoreCase(name) || type.socialType.equals(name.toLowerCase(Locale.ROOT))) {
                return type;
            }
        }
        return null;
    }

    /**
     * The name the bind list holds for this type (the platform of social_detail, "email",
     * "mobile").
     */
    public static String fromAccountType(CGAccountType type) {
        // Gives the platform name, not the social type: Facebook gives "fb" and Googlepgs gives
        // "google-pgs"; null gives null.
        return type == null ? null : type.socialPlatform;
    }
}
