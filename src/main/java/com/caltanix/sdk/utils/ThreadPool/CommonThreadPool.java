/*
 * Extends ThreadPoolExecutor so that each submission first checks the backlog. When at least 16
 * tasks are waiting, it widens the pool by four threads, up to a ceiling tied to the CPU count.
 * Callables sent through submitCallable keep their futures in a list held per thread.
 * obtainTaskResult, called later from that same submitting thread, waits on those futures and then
 * clears the list. After every run, afterExecute reads the task's future, so an exception thrown
 * inside a task gets printed instead of being lost.
 */
package com.caltanix.sdk.utils.ThreadPool;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonThreadPool extends ThreadPoolExecutor{

    private static final String TAG = "CommonThreadPool";

    /**
     * Processor count, read once at class load; subclasses build their starting pool sizes from
     * it.
     */
    protected static int CORE_THREAD = Runtime.getRuntime().availableProcessors(); //-- CPU
    /**
     * Growth ceiling checked before each step. Because the test is <= and the step is four, the
     * core size can end just above it: 8 CPUs give a ceiling of 160, so a pool of 9 grows 9, 13, …
     * 157, 161 and then stops.
     */
    private static int MAX_CORE_THREAD = 20 * CORE_THREAD; //-- MAX --- BASE: 20 * CORE_THREAD
    private static final int INCREMENT_CORE_THREAD = 4;      //-- core pool size increment
    private static final int BLOCK_QUEUE_WAIT_SIZE = 16; //-- BASE: 16       block queue wait size
    /**
     * Mirrors the core size given at construction and after each growth step in calcPoolSize.
     */
    private final AtomicInteger mCoreThreadSize = new AtomicInteger(0);    //--- current core pool size
    private final AtomicInteger mBlockingQueueSize = new AtomicInteger(0); //--- thread pool executor queue size
    /**
     * Futures are kept per submitting thread, so only obtainTaskResult on the thread that called
     * submitCallable can collect them; a fresh empty list is made on first use.
     */
    private final ThreadLocal<List<Future<?>>> mThreadLocal = new ThreadLocal<List<Future<?>>>(){ //--- track all callable task
        @Nullable
        @Override
        protected ArrayList<Future<?>> initialValue() {
            return new ArrayList<>();
        }
    };

    private LinkedBlockingQueue<Runnable> myBlockingQueue;

    protected CommonThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        initPoolParams(corePoolSize);
    }


    private void initPoolParams(int coreSize) {
        mCoreThreadSize.getAndSet(coreSize);
        mBlockingQueueSize.getAndSet(getQueue().size());
    }


    /**
     * CG Runnable execute
     * @param run runnable
     */
    public void submitRunnable (Runnable run) {
        // The growth check runs before queuing, so the backlog that triggers it does not include
        // this task.
        calcPoolSize();

        // An OutOfMemoryError while submitting is printed and the task is dropped; a
        // RejectedExecutionException from the abort policy still reaches the caller.
        try {
            submit(run);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /**
     * CG Callable execute, the future is kept for obtainTaskResult
     * @param callable callable
     */
    public void submitCallable(Callable<?> callable) {
        calcPoolSize();

        try {
            Future<?> future = submit(callable);
            synchronized (mThreadLocal) {
                List<Future<?>> futureList = mThreadLocal.get();
                futureList.add(future);
                mThreadLocal.set(futureList); // reset
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /**
     * Obtain the results of an asynchronous task
     */
    public void obtainTaskResult() {
        // Waits on the futures in submission order. The first failure or interruption ends the
        // loop, and the finally step clears the list either way, so futures after a failed one are
        // no longer tracked and a second call sees an empty list.
        List<Future<?>> futureList = mThreadLocal.get();
        try {
            for (Future<?> future : futureList) {
                future.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mThreadLocal.remove();
        }
    }


    /**
     * Calculate the pool size
     */
    private synchronized void calcPoolSize() {
        // With an unbounded queue, ThreadPoolExecutor never starts threads beyond the core size on
        // its own, so raising the core size is what widens the pool. Being synchronized keeps two
        // submitters from each adding four at once.
        if(getQueue().size() >= BLOCK_QUEUE_WAIT_SIZE && getCorePoolSize() <= MAX_CORE_THREAD) {
            Log.d(TAG, String.format("calc queue size: %d, core1 size: %d ", getQueue().size(), getCorePoolSize()));

            int newCorePoolSize = INCREMENT_CORE_THREAD + getCorePoolSize();
            //--- calc thread pool size, the maximum must be raised before the core size
            setMaximumPoolSize(newCorePoolSize);
            setCorePoolSize(newCorePoolSize);
            //--- allow core threads to time out
            if(!allowsCoreThreadTimeOut()) {
                // Lets the extra core threads end after the keep-alive time once the backlog
                // drains.
                allowCoreThreadTimeOut(true);
            }
            mCoreThreadSize.getAndSet(newCorePoolSize);
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return super.shutdownNow();
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        try {
            // Tasks arriving through submit are wrapped in a FutureTask, so the cast holds. The
            // task has already finished, so get returns at once and only rethrows what the task
            // threw, which is printed here.
            Future<?> future = (Future<?>)r;
            future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
