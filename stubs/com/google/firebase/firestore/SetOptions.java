package com.google.firebase.firestore;

/**
 * Part of the small working in-memory Firestore replacement (see FirebaseFirestore): the options of
 * DocumentReference.set; merge keeps the fields not written.
 */
public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
