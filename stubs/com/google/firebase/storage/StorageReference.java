package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

/** A file path in the in-memory Firebase Storage replacement (see FirebaseStorage). */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Uploads the local file the file: URI names; fails when it can't be read. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try {
            byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            synchronized (storage) {
                storage.files.put(path, bytes);
            }
            task.succeed();
        } catch (Exception e) {
            task.fail(new StorageException("The local file " + uri + " could not be read", e));
        }
        return task;
    }
}
