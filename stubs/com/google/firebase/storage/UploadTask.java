package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/** An upload to the in-memory Firebase Storage replacement (see FirebaseStorage). */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final StorageReference reference;

    UploadTask(StorageReference reference) {
        this.reference = reference;
    }

    void succeed(long bytes) {
        setResult(new TaskSnapshot(reference, bytes));
    }

    void fail(Exception e) {
        setException(e);
    }

    public class TaskSnapshot {
        private final StorageReference storage;
        private final long bytesTransferred;

        TaskSnapshot(StorageReference storage, long bytesTransferred) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
