/*
 * Turns OkHttp's answer to the task's encoded POST into listener calls: a 2xx body as success,
 * anything else as failure.
 */
package com.calbetor.lib.base;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of the encoded POST of EncodedPostTask, handed to its listener.
 */
final class EncodedPostCallback implements Callback {
    /**
     * The listener is read from the task when the answer arrives, so whatever listener the task
     * holds at that moment is the one called.
     */
    final EncodedPostTask task;

    EncodedPostCallback(EncodedPostTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // -1 marks a failure with no HTTP status at all, such as a timeout or no connection.
        if (task.listener != null) {
            task.listener.onRequestFailed(-1, e.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the listener check; string() also closes it, and a missing body
        // counts as "".
        String body = response.body() == null ? "" : response.body().string();
        if (task.listener == null) {
            return;
        }
        if (response.isSuccessful()) {
            task.listener.onRequestSuccess(body);
        } else {
            // A non-2xx status passes its code and the server's body text, e.g. 404 with the error
            // page.
            task.listener.onRequestFailed(response.code(), body);
        }
    }
}
