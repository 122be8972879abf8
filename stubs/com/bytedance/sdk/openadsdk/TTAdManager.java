package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Plain stand-in for the Pangle (TT) ad SDK (not served): only the members the project calls. */
public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new StandInAdNative(context);
    }
}
