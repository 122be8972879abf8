/*
 * Callback that reports how an upload ended as one four-valued result.
 */
package lansavan.cd.sdk.firestorage.dao;

public interface OnUpLoadListener {
    enum UpLoadResult {
        Success,
        Failed,
        Cancel,
        Unknown ,

    }

    void onUpLoadListener(UpLoadResult result);
}
