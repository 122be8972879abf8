/*
 * Gathers the request URL and fields for an Adjust short link into the inherited mJsonObject. The
 * constructor derives the URL from the deep-link base. Each Builder setter writes one field and
 * skips null values. isAvailable in the base class then reports which required keys are absent or
 * empty.
 */
package com.caltanix.sdk.shortlink.config;

/**
 * An Adjust short link: built at the deep-link service's "/create" path from the sender, the
 * game, the BI app and the campaign fields.
 */
public class CGSLAdjustConfig extends CGShortLinkBaseConfig {
    /**
     * Only these keys are checked by isAvailable; the campaign, tracker, scene and payload fields
     * stay optional.
     */
    private static final String[] REQUIRED = {"sender_id", "app_id", "game_id"};

    private CGSLAdjustConfig(String deeplink) {
        // A null or empty base leaves the URL empty, so isAvailable reports request_url as
        // missing; a base "D" becomes "D/create".
        requestUrl = deeplink == null || deeplink.isEmpty() ? "" : deeplink + "/create";
    }

    @Override
    protected String[] requiredKeys() {
        return REQUIRED;
    }

    public static class Builder {
        private final CGSLAdjustConfig config;

        public Builder(String deeplink) {
            config = new CGSLAdjustConfig(deeplink);
        }

        private Builder put(String key, String value) {
            // A null value is skipped, so it neither adds the key nor clears an earlier value; two
            // non-null calls for one key keep the last.
            if (value != null) {
                config.mJsonObject.addProperty(key, value);
            }
            return this;
        }

        public Builder setAdgroup(String adgroup) {
            return put("adgroup", adgroup);
        }

        public Builder setCampaign(String campaign) {
            return put("campaign", campaign);
        }

        public Builder setCreative(String creative) {
            return put("creative", creative);
        }

        public Builder senderId(String senderId) {
            return put("sender_id", senderId);
        }

        public Builder setAppId(String appId) {
            return put("app_id", appId);
        }

        public Builder setDataVersion(String dataVersion) {
            return put("data_version", dataVersion);
        }

        public Builder setPayload(String payload) {
            return put("payload", payload);
        }

        public Builder setScene(String scene) {
            return put("scene", scene);
        }

        public Builder setGameId(String gameId) {
            return put("game_id", gameId);
        }

        public Builder setTrackerAndroid(String tracker) {
            return put("tracker_android", tracker);
        }

        public Builder setTrackerIOS(String tracker) {
            return put("tracker_ios", tracker);
        }

        /**
         * Returns the very object the builder keeps filling, so setters called after build still
         * change it.
         */
        public CGSLAdjustConfig build() {
            return config;
        }
    }
}
