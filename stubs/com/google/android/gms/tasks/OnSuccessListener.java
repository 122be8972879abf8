package com.google.android.gms.tasks;

/** Part of the small working replacement for Google Play services' Task (see Task): told when a task succeeds. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
