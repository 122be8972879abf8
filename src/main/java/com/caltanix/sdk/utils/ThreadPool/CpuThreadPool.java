/*
 * Pool starting with one thread more than the processor count, with an unbounded queue and the
 * abort policy for rejected tasks; any growth comes from calcPoolSize in the parent.
 */
package com.caltanix.sdk.utils.ThreadPool;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CpuThreadPool extends CommonThreadPool {

    public CpuThreadPool() {
        super(CORE_THREAD + 1, CORE_THREAD + 1, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }
}
