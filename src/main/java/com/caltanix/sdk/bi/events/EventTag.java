package com.caltanix.sdk.bi.events;

/**
 * The kinds of BI records; each is sent under the BI app id plus its own tag suffix.
 */
public enum EventTag {
    /**
     * CGBi prefixes records with name() ("Core"), not with this suffix.
     */
    Core(".core"),
    Custom(".custom"),
    Backend(".backend");

    private final String tagSuffix;

    EventTag(String tagSuffix) {
        this.tagSuffix = tagSuffix;
    }

    public String getTagSuffix() {
        return tagSuffix;
    }
}
