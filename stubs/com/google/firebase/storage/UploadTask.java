package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/** An upload to the in-memory Firebase Storage replacement (see FirebaseStorage). */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    void succeed() {
        setResult(new TaskSnapshot());
    }

    void fail(Exception e) {
        setException(e);
    }

    public class TaskSnapshot {
    }
}
