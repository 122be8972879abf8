package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Tasks (not served): completed tasks.
 */
public final class Tasks {
    public static <T> Task<T> forResult(final T result) {
        return done(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return done(null, e);
    }

    private static <T> Task<T> done(final T result, final Exception e) {
        return new Task<T>() {
            @Override
            public boolean isComplete() {
                return true;
            }

            @Override
            public boolean isSuccessful() {
                return e == null;
            }

            @Override
            public T getResult() {
                return result;
            }

            @Override
            public Exception getException() {
                return e;
            }
        };
    }
}
