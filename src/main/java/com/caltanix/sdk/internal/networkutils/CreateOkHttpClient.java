/*
 * Builds one OkHttp client whose timeouts come from a seconds value, uses it as the transport of a
 * Volley RequestQueue backed by a 1 MiB disk cache, and starts that queue in the constructor.
 * Requests enter through add, which replaces their retry policy according to the same timeout, or
 * through addKeepingRetryPolicy, which leaves their policy alone.
 */
package com.caltanix.sdk.internal.networkutils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.caltanix.sdk.internal.OkHttpStack;
import com.caltanix.sdk.internal.TimeoutDns;
import com.caltanix.sdk.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class CreateOkHttpClient {
    public final int DNS_TIME_OUT = 10;
    private OkHttpClient client;
    private RequestQueue requestQueue;
    private int connectTimeOut = 0;

    public CreateOkHttpClient(Context context, int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024 * 1);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        LogUtil.terminal(LogUtil.LogType.d, null, "CreateOkHttpClient", "init:");
        // A positive value such as 5 sets the connect, read, write, whole-call and DNS lookup
        // limits all to 5 seconds. Zero or less keeps OkHttp's default timeouts and caps only DNS,
        // at DNS_TIME_OUT (10 s).
        if(connectTimeOut>0) {
            LogUtil.terminal(LogUtil.LogType.d, null, "CreateOkHttpClient", "callTimeout:" + connectTimeOut);
            builder.connectTimeout(connectTimeOut, TimeUnit.SECONDS)
                    .readTimeout(connectTimeOut, TimeUnit.SECONDS)
                    .writeTimeout(connectTimeOut, TimeUnit.SECONDS)
                    .callTimeout(connectTimeOut, TimeUnit.SECONDS)
                    .dns(new TimeoutDns(Dns.SYSTEM,connectTimeOut,TimeUnit.SECONDS));
        }else{
            builder.dns(new TimeoutDns(Dns.SYSTEM,DNS_TIME_OUT,TimeUnit.SECONDS));
        }
        client = builder.build();
        OkHttpStack stack = new OkHttpStack(client);
        Network network = new BasicNetwork(stack);
        //增加并发数量
        final int DEFAULT_POOL_SIZE = 4;
        int threadPoolSize = Runtime.getRuntime().availableProcessors() + 1;
        // For example, 2 cores give 3, which is raised to the floor of 4, while 8 cores give 9.
        threadPoolSize = Math.max(threadPoolSize, DEFAULT_POOL_SIZE);

        requestQueue = new RequestQueue(cache, network,threadPoolSize);
        requestQueue.start();
    }

    public <T> void add(Request<T> request) {
        if (requestQueue == null) return;
        if(connectTimeOut>0) {
            // Allows a single attempt whose timeout is the seconds value in milliseconds, so 5
            // becomes 5000 ms with no retry.
            request.setRetryPolicy(new DefaultRetryPolicy(connectTimeOut * 1000, 0, 1.0f));
        }else{
            // Volley grows the timeout by itself times the 1.0 multiplier on each retry, so the up
            // to four attempts get 20, 40, 80 and 160 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));
        }

        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    /** Queues the request with the retry policy it already carries. */
    public <T> void addKeepingRetryPolicy(Request<T> request) {
        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }
}
