package com.caltanix.sdk.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Work held back until the SDK can run it (for example until login), run in order. */
public class JobQueue extends ConcurrentLinkedQueue<JobQueue.Job> {
    /**
     * The queue is concurrent, so jobs can be added from any thread; they come out in the order
     * they were added.
     */
    public interface Job {
        void run();
    }
}
