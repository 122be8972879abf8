/*
 * Turns the sensor's frequent orientation callbacks into a notification only when the display's
 * rotation changes; the caller has to enable() the listener and disable() it later.
 */
package com.caltanix.sdk.webview.screenorientationlistener;

import android.app.Activity;
import android.view.OrientationEventListener;

/** Reports the display's rotation (Surface.ROTATION_0..3) each time it changes. */
public class ScreenOrientationListener extends OrientationEventListener {
    private final Activity activity;
    private OnOrientationChangedListener listener;
    /**
     * -1 is not a rotation value, so the first callback always reports.
     */
    private int lastRotation = -1;

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int rotation);
    }

    public ScreenOrientationListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // The sensor angle is ignored and the display's rotation is read instead, so only
        // rotations the window actually took are reported.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation != lastRotation) {
            lastRotation = rotation;
            if (listener != null) {
                listener.onOrientationChanged(rotation);
            }
        }
    }
}
