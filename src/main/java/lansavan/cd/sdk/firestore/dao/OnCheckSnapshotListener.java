/*
 * Callback that receives a snapshot check result as an untyped Object.
 */
package lansavan.cd.sdk.firestore.dao;

public interface OnCheckSnapshotListener {
    void onCheckSnapshot(Object doc);
}
