/*
 * Same starting setup as the CPU pool: processors plus one threads, a 60-second keep-alive, an
 * unbounded queue and abort on rejection.
 */
package com.caltanix.sdk.utils.ThreadPool;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IOThreadPool extends CommonThreadPool{

    public IOThreadPool() {
        super(CORE_THREAD + 1, CORE_THREAD + 1, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * Both overrides only delegate to the parent, so pool-size reporting and the growth check
     * before submission behave exactly as in CommonThreadPool.
     */
    @Override
    public int getPoolSize() {
        return super.getPoolSize();
    }

    @Override
    public void submitRunnable(Runnable run) {
        super.submitRunnable(run);
    }
}
