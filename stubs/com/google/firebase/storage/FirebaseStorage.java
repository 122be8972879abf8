package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Small working in-memory replacement for Firebase Storage (the service can't be had here): one
 * bucket a process, files kept by path; uploads read the local file. Every task it hands out is
 * already complete.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Map<String, byte[]> files = new HashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
