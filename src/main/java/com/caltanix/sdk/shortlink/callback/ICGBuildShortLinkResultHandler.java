/*
 * Callback for a short-link build, given an error and the built link.
 */
package com.caltanix.sdk.shortlink.callback;

import com.caltanix.sdk.CGError;

public interface ICGBuildShortLinkResultHandler {
    void OnBuildShortLinkResult(CGError error, String shortLink);
}
