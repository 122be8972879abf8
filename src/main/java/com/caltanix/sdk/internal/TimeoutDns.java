/*
 * Wraps another OkHttp Dns so that each lookup is bounded in time. Every call starts its own
 * daemon thread to run the delegate's lookup and waits for the result up to the given timeout. A
 * timeout, an interruption or a failed lookup all surface as UnknownHostException, with the
 * original exception attached as the cause.
 */
package com.caltanix.sdk.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

/** A DNS lookup that gives up after the timeout. */
public class TimeoutDns implements Dns {
    private final Dns delegate;
    private final long timeout;
    private final TimeUnit unit;

    public TimeoutDns(Dns delegate, long timeout, TimeUnit unit) {
        this.delegate = delegate;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                return delegate.lookup(hostname);
            }
        });
        Thread thread = new Thread(task, "TimeoutDns");
        // A daemon thread does not keep the process alive while a lookup is still hanging.
        thread.setDaemon(true);
        thread.start();
        try {
            // Blocks the caller for at most timeout in unit, then returns the delegate's address
            // list.
            return task.get(timeout, unit);
        } catch (Exception e) {
            // Cancels with interruption. The exception is turned into UnknownHostException because
            // that is the type the Dns lookup signature declares.
            task.cancel(true);
            UnknownHostException error = new UnknownHostException("DNS lookup of " + hostname + " failed or timed out");
            error.initCause(e);
            throw error;
        }
    }
}
