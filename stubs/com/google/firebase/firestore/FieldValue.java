package com.google.firebase.firestore;

/** Sentinel values of the in-memory Firestore replacement: remove a field, or the server's time. */
public final class FieldValue {
    static final FieldValue DELETE = new FieldValue();
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
