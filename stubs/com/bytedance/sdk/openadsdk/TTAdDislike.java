package com.bytedance.sdk.openadsdk;

/** Plain stand-in for the Pangle (TT) ad SDK (not served): only the members the project calls. */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
