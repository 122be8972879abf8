package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

/** A document of the in-memory Firestore replacement (see FirebaseFirestore). */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + FirebaseFirestore.checkPath(collectionPath));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(this));
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return write(new FirebaseFirestore.Write(this, data, options.merge, false));
    }

    /** Fails when the document does not exist; keys are field paths ("a.b" is field b of map a). */
    public Task<Void> update(Map<String, Object> data) {
        return write(new FirebaseFirestore.Write(this, data, false, true));
    }

    /** The listener hears the document's current state at once, then each change, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.addListener(this, listener);
    }

    private Task<Void> write(FirebaseFirestore.Write write) {
        try {
            firestore.apply(Collections.singletonList(write));
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
