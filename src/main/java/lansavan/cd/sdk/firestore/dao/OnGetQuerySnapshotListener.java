package lansavan.cd.sdk.firestore.dao;

import com.google.firebase.firestore.QuerySnapshot;

/**
 * Callback for the read of a Firestore collection.
 */
public interface OnGetQuerySnapshotListener {
    /**
     * Receives the documents of the collection read, or null when the query failed.
     */
    void getQuerySnapshotListener(QuerySnapshot snapshot);
}
