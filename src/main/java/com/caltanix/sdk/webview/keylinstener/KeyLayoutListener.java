package com.caltanix.sdk.webview.keylinstener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Reports the soft keyboard's height (px, 0 when hidden) each time it changes. */
public class KeyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private OnGetKeyHeightListener listener;
    private int lastHeight = -1;

    public interface OnGetKeyHeightListener {
        void onGet(int keyBoardHeight);
    }

    public KeyLayoutListener(Activity activity) {
        this.activity = activity;
    }

    public void setOnGetKeyHeightListener(OnGetKeyHeightListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = Math.max(0, root.getHeight() - visible.bottom);
        if (height != lastHeight) {
            lastHeight = height;
            if (listener != null) {
                listener.onGet(height);
            }
        }
    }
}
