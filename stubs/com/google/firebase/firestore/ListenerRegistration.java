package com.google.firebase.firestore;

/** Removes a snapshot listener of the in-memory Firestore replacement. */
public interface ListenerRegistration {
    void remove();
}
