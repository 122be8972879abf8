/*
 * Receives the body of a successful request, or the failing status and text.
 */
package com.calbetor.lib.base;

public interface NetWorkListener {
    void onRequestSuccess(String response);

    void onRequestFailed(int statusCode, String error);
}
