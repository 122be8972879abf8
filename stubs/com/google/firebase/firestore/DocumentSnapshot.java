package com.google.firebase.firestore;

import java.util.Map;

/** A read of one document of the in-memory Firestore replacement (see FirebaseFirestore). */
public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    /** The document's fields, or null when it does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copy(data);
    }

    /** The value at a field path ("a.b" is field b of map a), or null. */
    @SuppressWarnings("unchecked")
    public Object get(String field) {
        Object value = data;
        for (String name : field.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<String, Object>) value).get(name);
        }
        return FirebaseFirestore.copyValue(value);
    }
}
