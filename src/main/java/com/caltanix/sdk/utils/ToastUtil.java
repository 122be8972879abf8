/*
 * Shows short toasts from any thread through one shared instance.
 */
package com.caltanix.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.caltanix.sdk.ContextConstantUtils;

public class ToastUtil {
    private static final ToastUtil INSTANCE = new ToastUtil();

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    /** Shows the message briefly, from any thread. */
    public void toastMessage(final String message) {
        // Toasts have to be shown on the main thread, so each call posts to the main looper
        // through a new Handler.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The active context is read when the post runs, not when the toast was requested.
                Toast.makeText(ContextConstantUtils.getActiveContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
