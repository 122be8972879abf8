package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

/**
 * An account window: its layout (found by name) inflated on the current activity.
 */
public abstract class BaseWindow {
    protected final WindowId windowId;
    protected View view;

    protected BaseWindow(WindowId windowId, String layoutName) {
        this.windowId = windowId;
        // A current activity must exist; LayoutInflater.from fails on a null context.
        Activity activity = ContextUtils.getCurrentActivity();
        // Inflated with no parent, so the root's layout_ attributes apply only once it is added to
        // a parent.
        this.view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, layoutName), null);
    }

    /**
     * Fills the window again from the current state.
     */
    public void reload() {
    }
}
