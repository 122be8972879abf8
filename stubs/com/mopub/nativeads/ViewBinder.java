/*
 * Unlike MoPub's ViewBinder, this one has no extras map or addExtra.
 */
package com.mopub.nativeads;

/**
 * Plain stand-in for the MoPub SDK (retired, not served; the ad service is not rebuilt).
 */
public class ViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;
    /**
     * The stub renderer never reads these three image ids, which MoPub's renderer fills with
     * images.
     */
    public final int iconImageId;
    public final int mainImageId;
    public final int callToActionId;
    public final int privacyInformationIconImageId;

    ViewBinder(Builder b) {
        layoutId = b.layoutId;
        titleId = b.titleId;
        textId = b.textId;
        iconImageId = b.iconImageId;
        mainImageId = b.mainImageId;
        callToActionId = b.callToActionId;
        privacyInformationIconImageId = b.privacyInformationIconImageId;
    }

    public static class Builder {
        final int layoutId;
        int titleId;
        int textId;
        int iconImageId;
        int mainImageId;
        int callToActionId;
        int privacyInformationIconImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
