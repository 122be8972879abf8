package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' task listener (not served).
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
