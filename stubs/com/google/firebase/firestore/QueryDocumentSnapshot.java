package com.google.firebase.firestore;

import java.util.Map;

/** A document of a QuerySnapshot (see FirebaseFirestore); it always exists. */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
