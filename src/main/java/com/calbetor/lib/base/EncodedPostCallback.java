package com.calbetor.lib.base;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of the encoded POST of EncodedPostTask, handed to its listener.
 */
final class EncodedPostCallback implements Callback {
    final EncodedPostTask this$0;

    EncodedPostCallback(EncodedPostTask this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (this$0.listener != null) {
            this$0.listener.onRequestFailed(-1, e.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body() == null ? "" : response.body().string();
        if (this$0.listener == null) {
            return;
        }
        if (response.isSuccessful()) {
            this$0.listener.onRequestSuccess(body);
        } else {
            this$0.listener.onRequestFailed(response.code(), body);
        }
    }
}
