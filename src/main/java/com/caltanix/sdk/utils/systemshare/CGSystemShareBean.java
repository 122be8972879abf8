package com.caltanix.sdk.utils.systemshare;

/** What to share: for an image, content is the file's path. */
public class CGSystemShareBean {
    public String content;
    public CGSystemShareType shareType;

    public enum CGSystemShareType {
        /**
         * A wildcard subtype, so any app that accepts images can be offered.
         */
        Image("image/*");

        /** The MIME type the share sheet is offered. */
        public final String type;

        CGSystemShareType(String type) {
            this.type = type;
        }
    }
}
