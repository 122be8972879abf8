/*
 * Single-method callback through which an operation reports a CGError.
 */
package com.caltanix.sdk.commoncallback;

import com.caltanix.sdk.CGError;

public interface CallbackWithError {
    void callbackWithError(CGError error);
}
