package com.caltanix.sdk.utils;

import com.android.volley.Request;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.networkutils.CreateOkHttpClient;

/** The request queue of the SDK's server calls (Volley over OkHttp). */
public class NetworkUtils {
    private static CreateOkHttpClient client;

    /**
     * Created on first use and kept. Synchronized so that concurrent first calls build only one
     * client, bound to the context current at that moment.
     */
    private static synchronized CreateOkHttpClient client() {
        if (client == null) {
            client = new CreateOkHttpClient(ContextConstantUtils.getCurrentContext(), 0);
        }
        return client;
    }

    /** Queues the request with the queue's retry policy (20 s, 3 retries). */
    public static <T> void add(Request<T> request) {
        client().add(request);
    }

    /** Queues the request with the retry policy it already carries. */
    public static <T> void addRequestWithRetryPolicy(Request<T> request) {
        client().addKeepingRetryPolicy(request);
    }
}
