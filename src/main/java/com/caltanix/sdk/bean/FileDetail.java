package com.caltanix.sdk.bean;

/** A document the user picked. */
public class FileDetail {
    /**
     * Plain holder: every field stays null or zero until the caller sets it.
     */
    public long fileSize;
    public String fileName;
    public String fileType;
}
