package com.google.android.gms.tasks;

/** Part of the small working replacement for Google Play services' Task (see Task): what getResult() of a failed task throws. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
