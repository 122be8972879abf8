/*
 * Holds one OkHttpClient for file downloads, created when the class loads and shared by every
 * caller so connections and threads are reused.
 */
package com.caltanix.sdk.utils.external.network;

import okhttp3.OkHttpClient;

/** The OkHttp client of the file downloads. */
public class OkHttpManager {
    private static final OkHttpManager INSTANCE = new OkHttpManager();
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
