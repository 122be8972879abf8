package com.google.firebase.firestore;

/** A snapshot listener of the in-memory Firestore replacement. */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
