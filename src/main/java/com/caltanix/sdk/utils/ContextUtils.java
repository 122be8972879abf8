/*
 * Returns the current activity as ContextConstantUtils reports it.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;

import com.caltanix.sdk.ContextConstantUtils;

public class ContextUtils {
    public static Activity getCurrentActivity() {
        return ContextConstantUtils.getCurrentActivity();
    }
}
