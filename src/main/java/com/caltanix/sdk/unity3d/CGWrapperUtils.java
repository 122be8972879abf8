package com.caltanix.sdk.unity3d;

import android.os.Handler;
import android.os.Looper;

/**
 * Keys of the JSON messages the wrappers send to Unity, and the main-thread hop.
 */
public class CGWrapperUtils {
    public static final String CALLBACK_FUNCTION_NAME = "callbackFunctionName";
    public static final String SESSION = "session";
    public static final String ERROR = "error";
    public static final String FPID = "fpid";
    public static final String SOCIAL_DETAIL = "social_detail";
    public static final String EMAIL = "email";
    public static final String MESSAGE = "message";
    public static final String ISBIND = "isBind";

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runInMain(Runnable runnable) {
        // On the main thread, the runnable finishes before this returns. From any other thread it
        // runs later, and this returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
