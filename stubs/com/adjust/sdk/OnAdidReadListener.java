package com.adjust.sdk;

/** Part of the small Adjust replacement: receives the adid. */
public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
