package com.google.firebase.firestore;

import java.util.Map;

/**
 * Part of the small working in-memory Firestore replacement (see FirebaseFirestore): a document of a
 * QuerySnapshot; it always exists.
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
