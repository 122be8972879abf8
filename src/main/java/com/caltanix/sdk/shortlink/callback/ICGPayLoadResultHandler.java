/*
 * Callback that receives a link's payload, an error, and the link type it came from.
 */
package com.caltanix.sdk.shortlink.callback;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.shortlink.CGBuildShortLinkType;

public interface ICGPayLoadResultHandler {
    void OnPayLoadResult(CGError error, String payload, CGBuildShortLinkType type);
}
