package com.google.firebase;

/**
 * Part of the small working in-memory Firestore replacement (see firestore.FirebaseFirestore):
 * Firebase's Timestamp, the time a server-timestamp field gets, in whole seconds since the epoch.
 */
public final class Timestamp {
    private final long seconds;

    private Timestamp(long seconds) {
        this.seconds = seconds;
    }

    public static Timestamp now() {
        // Nanoseconds are dropped, unlike Firebase's.
        return new Timestamp(Math.floorDiv(System.currentTimeMillis(), 1000L));
    }

    public long getSeconds() {
        return seconds;
    }
}
