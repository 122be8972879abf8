package com.google.android.gms.tasks;

/** Part of the small working replacement for Google Play services' Task (see Task): told when a task completes. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
