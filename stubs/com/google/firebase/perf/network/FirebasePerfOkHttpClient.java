package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Small working replacement for Firebase Performance's OkHttp wrapper (not served here): the call
 * is enqueued as it is, with no timing recorded.
 */
public class FirebasePerfOkHttpClient {
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
