package lansavan.cd.sdk.gallery;

/**
 * What SDKManager sends to Unity as JSON in OnImagePickerMessage: code 1 with the path of the
 * picked image scaled to width x height, or code 0 when the pick was cancelled or unreadable.
 */
public class GalleryResult {
    /**
     * 1 when the image was saved, else 0; path, width and height are set only with 1.
     */
    public int code;
    public String tag;
    public String path;
    public int width;
    public int height;
}
