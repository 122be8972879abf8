package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.app.Dialog;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtil;

/**
 * Shows the account windows, each in a dialog over the current activity. Of the windows, only
 * BindAccount is in this project.
 */
public class WindowManager {
    private static final String LOG_TAG = "WindowManager";
    private static final WindowManager instance = new WindowManager();

    public static WindowManager getInstance() {
        return instance;
    }

    public void showWindow(WindowId windowId) {
        // The dialog needs a live activity to attach to. With no current activity, or any window
        // other than BindAccount, this only logs and returns.
        Activity activity = ContextUtils.getCurrentActivity();
        if (activity == null || windowId != WindowId.BindAccount) {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "window not available: " + windowId);
            return;
        }
        // Each call builds a new dialog and a new window view, so nothing is shared between two
        // calls.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new BindAccountWindow().view);
        dialog.show();
    }

    /**
     * The user center window is not in this project, so it is never on screen.
     */
    public boolean isUserCenterInStack() {
        return false;
    }
}
