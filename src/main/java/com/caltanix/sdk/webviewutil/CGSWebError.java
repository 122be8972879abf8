/*
 * Lists the error codes the web view sends the page, each with a default description that setDesc
 * can replace for later uses.
 */
package com.caltanix.sdk.webviewutil;

/** Errors the web view answers the page with; desc carries the latest detail. */
public enum CGSWebError {
    CGSWBErrorNativeMethodNotImplemented(1, "Native method not implemented"),
    CGSWBErrorNetWorkFailed(2, "Network request failed"),
    CGSWBErrorSelectAlbumImageFailed(3, "Selecting an image from the album failed"),
    CGSWBErrorSaveImageToAlbumFailed(4, "Saving the image to the album failed"),
    CGSWBErrorChooseFileFailed(5, "Choosing a file failed"),
    CGSWBErrorChooseFileCancelFailed(6, "Choosing a file was cancelled"),
    CGSWBErrorChooseFileOverSizeFailed(7, "The chosen file is too large"),
    CGSWBErrorDeleteFileFailed(8, "Deleting the file failed"),
    CGSWBErrorSaveDataFailed(9, "Saving the data failed"),
    CGSWBErrorDeleteDataFailed(10, "Deleting the data failed"),
    CGSWBErrorOpenAppFailed(11, "Opening the app failed"),
    CGSWBErrorOpenWebBrowserFailed(12, "Opening the browser failed");

    private final int code;
    /**
     * Enum constants are singletons, so a setDesc change holds for every later use of that error,
     * on any thread, until it is set again.
     */
    private String desc;

    CGSWebError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the same constant for chaining. Example: CGSWBErrorNetWorkFailed.setDesc("timeout")
     * makes the serialized form code 2 with desc "timeout".
     */
    public CGSWebError setDesc(String desc) {
        this.desc = desc;
        return this;
    }
}
