package com.fyber.inneractive.sdk.external;

/** Plain stand-in for the Fyber Marketplace SDK (not served): only the members the project calls. */
public interface VideoContentListener {
    void onProgress(int totalDurationMs, int positionMs);

    void onPlayerError();

    void onCompleted();
}
