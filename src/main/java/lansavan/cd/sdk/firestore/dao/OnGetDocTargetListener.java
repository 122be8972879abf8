/*
 * Callback that receives a document target as an untyped Object.
 */
package lansavan.cd.sdk.firestore.dao;

public interface OnGetDocTargetListener {
    void onGetDocTarget(Object doc);
}
