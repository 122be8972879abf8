/*
 * Estimates the soft keyboard's height on each global layout pass: it measures how far the visible
 * window frame stops above the bottom of the root view, minus the stable bottom inset. The
 * listener is told only when that value changes, and the caller has to register this object with a
 * view tree observer.
 */
package com.caltanix.sdk.webview.keylinstener;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

/** Reports the soft keyboard's height (px, 0 when hidden) each time it changes. */
public class KeyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private OnGetKeyHeightListener listener;
    /**
     * -1 is never a computed height, so the first layout pass always reports.
     */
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
        int navBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = root.getRootWindowInsets();
            if (insets != null) {
                // Below API 23 this stays 0, so the navigation bar is counted into the height
                // there.
                navBarHeight = insets.getStableInsetBottom();
            }
        }
        // Example: root height 2400, visible bottom 1500 and inset 120 give 780; with the keyboard
        // hidden the visible bottom is 2280, giving 0. max keeps the result from going negative.
        int height = Math.max(0, root.getHeight() - visible.bottom - navBarHeight);
        if (height != lastHeight) {
            lastHeight = height;
            if (listener != null) {
                listener.onGet(height);
            }
        }
    }
}
