package lansavan.cd.sdk.firestore.dao;

/**
 * Callback for a Firestore write; it carries no error detail.
 */
public interface OnUpdateDocListener {
    /**
     * The flag is true when the write succeeded.
     */
    void onUpdateDoc(boolean isSuccess);
}
