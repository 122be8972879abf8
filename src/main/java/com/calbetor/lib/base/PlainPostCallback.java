/*
 * Does the same mapping for a POST: the body on 2xx, the status and body otherwise, and -1 with
 * the exception message when no response arrived.
 */
package com.calbetor.lib.base;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of a plain POST, handed to the listener.
 */
final class PlainPostCallback implements Callback {
    final NetWorkListener listener;

    PlainPostCallback(NetWorkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (listener != null) {
            listener.onRequestFailed(-1, e.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reading the body first releases the connection whether or not a listener exists; a null
        // body is treated as empty.
        String body = response.body() == null ? "" : response.body().string();
        if (listener == null) {
            return;
        }
        // isSuccessful covers 200 to 299 only, so a 304 counts as a failure.
        if (response.isSuccessful()) {
            listener.onRequestSuccess(body);
        } else {
            listener.onRequestFailed(response.code(), body);
        }
    }
}
