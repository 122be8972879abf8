package lansavan.cd.sdk.storage.dao;

/**
 * Called once the media scanner has indexed a saved file.
 */
public interface OnScannerListener {
    /**
     * This interface defines no result codes; the reporting side does.
     */
    void onScanResult(int result);
}
