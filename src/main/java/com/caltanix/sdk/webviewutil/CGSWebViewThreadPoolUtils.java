package com.caltanix.sdk.webviewutil;

import com.caltanix.sdk.utils.ThreadPool.IOThreadPool;

/** The web view's background work runs on one shared IO pool. */
public class CGSWebViewThreadPoolUtils {
    /**
     * Built with the class, so every caller shares one pool.
     */
    private static final CGSWebViewThreadPoolUtils INSTANCE = new CGSWebViewThreadPoolUtils();
    private final IOThreadPool pool = new IOThreadPool();

    public static CGSWebViewThreadPoolUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; task runs later on a pool thread.
     */
    public void execute(Runnable task) {
        pool.submitRunnable(task);
    }
}
