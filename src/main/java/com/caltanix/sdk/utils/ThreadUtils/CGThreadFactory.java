/*
 * Makes pool threads that are daemons and named with a running number.
 */
package com.caltanix.sdk.utils.ThreadUtils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the threads of a pool "<tag>-<pool>-<n>". */
public class CGThreadFactory implements ThreadFactory {
    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public CGThreadFactory(String tag, String pool) {
        // Example: tag "CG" and pool "io" give the threads CG-io-1, CG-io-2 and so on.
        this.prefix = tag + "-" + pool + "-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The atomic counter keeps the numbers unique when threads are created concurrently.
        Thread thread = new Thread(runnable, prefix + count.incrementAndGet());
        // Daemon threads don't keep the process's JVM alive at exit.
        thread.setDaemon(true);
        return thread;
    }
}
