/*
 * Calls here finish before they return: each task is already complete and listeners run on the
 * caller's thread inside the add or write call, whereas Firestore completes tasks later and calls
 * listeners on the main thread.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small working in-memory replacement for Cloud Firestore (the service can't be had here). One
 * database a process: documents by path ("users/u1", "users/u1/pics/p1"), set with or without
 * merge, update by field path ("a.b"), FieldValue.delete and serverTimestamp, batches that apply
 * all their writes or none, sub-collections, and snapshot listeners told of each change of their
 * document. Every task it hands out is already complete.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Settings are ignored here, so nothing is ever persisted whatever is set; Firestore applies
     * them and throws IllegalStateException when they are set after the instance has been used.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    static String checkPath(String path) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        if (path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + ")");
        }
        return path;
    }

    synchronized DocumentSnapshot read(DocumentReference ref) {
        Map<String, Object> data = documents.get(ref.getPath());
        return new DocumentSnapshot(ref, data == null ? null : copy(data));
    }

    synchronized List<QueryDocumentSnapshot> readCollection(CollectionReference collection) {
        String prefix = collection.getPath() + "/";
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            String rest = e.getKey().startsWith(prefix) ? e.getKey().substring(prefix.length()) : null;
            if (rest != null && !rest.contains("/")) {
                list.add(new QueryDocumentSnapshot(collection.document(rest), copy(e.getValue())));
            }
        }
        return list;
    }

    /** Applies the writes in order, all or none; then tells the listeners of each changed document. */
    void apply(List<Write> writes) throws FirebaseFirestoreException {
        List<DocumentReference> changed = new ArrayList<>();
        synchronized (this) {
            Map<String, Map<String, Object>> staged = new HashMap<>();
            for (Write w : writes) {
                String path = w.ref.getPath();
                Map<String, Object> current = staged.containsKey(path) ? staged.get(path) : documents.get(path);
                staged.put(path, w.apply(current == null ? null : copy(current)));
                changed.add(w.ref);
            }
            documents.putAll(staged);
        }
        for (DocumentReference ref : changed) {
            notifyListeners(ref);
        }
    }

    ListenerRegistration addListener(DocumentReference ref, EventListener<DocumentSnapshot> listener) {
        synchronized (this) {
            listeners.computeIfAbsent(ref.getPath(), k -> new ArrayList<>()).add(listener);
        }
        listener.onEvent(read(ref), null);
        return () -> {
            synchronized (FirebaseFirestore.this) {
                List<EventListener<DocumentSnapshot>> list = listeners.get(ref.getPath());
                if (list != null) {
                    list.remove(listener);
                }
            }
        };
    }

    private void notifyListeners(DocumentReference ref) {
        List<EventListener<DocumentSnapshot>> list;
        synchronized (this) {
            List<EventListener<DocumentSnapshot>> registered = listeners.get(ref.getPath());
            if (registered == null || registered.isEmpty()) {
                return;
            }
            list = new ArrayList<>(registered);
        }
        for (EventListener<DocumentSnapshot> l : list) {
            l.onEvent(read(ref), null);
        }
    }

    /** A deep copy, so nobody outside changes what is stored. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), copyValue(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Object copyValue(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put(String.valueOf(e.getKey()), copyValue(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) value) {
                out.add(copyValue(o));
            }
            return out;
        }
        // A server timestamp becomes the local clock in whole seconds when written, whereas
        // Firestore fills it in from the server with nanosecond precision and by default reads a
        // pending one as null.
        if (value == FieldValue.SERVER_TIMESTAMP) {
            return Timestamp.now();
        }
        return value;
    }

    /** One write of a batch or of a single call. */
    static final class Write {
        final DocumentReference ref;
        final Map<String, Object> data;
        final boolean merge;
        final boolean update;

        Write(DocumentReference ref, Map<String, Object> data, boolean merge, boolean update) {
            this.ref = ref;
            this.data = data;
            this.merge = merge;
            this.update = update;
        }

        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
            if (update && current == null) {
                throw new FirebaseFirestoreException("No document to update: " + ref.getPath(),
                        FirebaseFirestoreException.Code.NOT_FOUND);
            }
            // A FieldValue.delete() in non-merge set data just leaves that field out here;
            // Firestore rejects it with IllegalArgumentException.
            if (!merge && !update) {
                current = new LinkedHashMap<>();
                mergeInto(current, data, false);
                return current;
            }
            if (current == null) {
                current = new LinkedHashMap<>();
            }
            if (update) {
                for (Map.Entry<String, Object> e : data.entrySet()) {
                    setField(current, e.getKey().split("\\."), 0, e.getValue());
                }
            } else {
                mergeInto(current, data, true);
            }
            return current;
        }

        @SuppressWarnings("unchecked")
        private static void mergeInto(Map<String, Object> target, Map<String, Object> source, boolean deep) {
            for (Map.Entry<String, Object> e : source.entrySet()) {
                Object value = e.getValue();
                if (value == FieldValue.DELETE) {
                    target.remove(e.getKey());
                } else if (deep && value instanceof Map && target.get(e.getKey()) instanceof Map) {
                    mergeInto((Map<String, Object>) target.get(e.getKey()), (Map<String, Object>) value, true);
                } else {
                    target.put(e.getKey(), copyValue(value));
                }
            }
        }

        @SuppressWarnings("unchecked")
        private static void setField(Map<String, Object> target, String[] fieldPath, int i, Object value) {
            String name = fieldPath[i];
            if (i == fieldPath.length - 1) {
                if (value == FieldValue.DELETE) {
                    target.remove(name);
                } else {
                    target.put(name, copyValue(value));
                }
                return;
            }
            Object child = target.get(name);
            if (!(child instanceof Map)) {
                if (value == FieldValue.DELETE) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                target.put(name, child);
            }
            setField((Map<String, Object>) child, fieldPath, i + 1, value);
        }
    }
}
