package com.google.firebase.firestore;

/** A failed operation of the in-memory Firestore replacement. */
public class FirebaseFirestoreException extends Exception {
    public enum Code {
        NOT_FOUND
    }

    public FirebaseFirestoreException(String message, Code code) {
        // The code is dropped here; Firestore keeps it for getCode.
        super(message);
    }
}
