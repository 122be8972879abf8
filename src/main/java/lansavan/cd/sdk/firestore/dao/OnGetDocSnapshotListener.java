package lansavan.cd.sdk.firestore.dao;

import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Callback for the read of a single Firestore document.
 */
public interface OnGetDocSnapshotListener {
    /**
     * Receives the document read, or null when the read failed.
     */
    void getDocSnapshotListener(DocumentSnapshot snapshot);
}
