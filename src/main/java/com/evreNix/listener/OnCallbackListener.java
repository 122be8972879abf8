/*
 * A single callback method that takes no arguments and returns nothing.
 */
package com.evreNix.listener;

public interface OnCallbackListener {
    void onCallback();
}
