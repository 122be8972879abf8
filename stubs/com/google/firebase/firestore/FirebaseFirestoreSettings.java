package com.google.firebase.firestore;

/** Stand-in for Firestore's settings (see FirebaseFirestore): the in-memory store keeps nothing on disk either way. */
public final class FirebaseFirestoreSettings {
    public static final class Builder {
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
