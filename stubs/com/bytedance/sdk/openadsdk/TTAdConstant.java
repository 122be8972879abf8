package com.bytedance.sdk.openadsdk;

/** Plain stand-in for the Pangle (TT) ad SDK (not served): only the members the project calls. */
public interface TTAdConstant {
    int VERTICAL = 1;
    int HORIZONTAL = 2;
}
