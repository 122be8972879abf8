package lansavan.cd.sdk.storage.dao;

/**
 * Result of a gallery save or of the storage permission request that it waited for.
 */
public interface OnStorageListener {
    /**
     * This interface defines no result codes; the reporting side does.
     */
    void onStorageResult(int result);
}
