/*
 * Callback that receives the outcome of one gallery pick.
 */
package lansavan.cd.sdk.gallery;

public interface IGalleryResult {
    void onGalleryResultListener(GalleryResult result);
}
