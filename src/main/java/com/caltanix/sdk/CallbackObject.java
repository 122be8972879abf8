package com.caltanix.sdk;

/**
 * One-shot callback carrying a typed value and any extra values the caller documents.
 */
public abstract class CallbackObject<T> {
    /**
     * params may be empty; what it holds depends on the caller.
     */
    public abstract void callback(T value, Object... params);
}
