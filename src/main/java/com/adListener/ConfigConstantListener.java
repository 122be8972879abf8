/*
 * Signals that the config constants have been received.
 */
package com.adListener;

public interface ConfigConstantListener {
    void onConfigConstantReceived();
}
