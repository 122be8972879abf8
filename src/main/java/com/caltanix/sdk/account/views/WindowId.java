package com.caltanix.sdk.account.views;

/**
 * The account windows, by what they do.
 */
public enum WindowId {
    /**
     * Only BindAccount opens a window; WindowManager logs any other id and shows nothing.
     */
    BindAccount, SwitchAccount, BindAccountWithEmail, BindAccountWithMobile
}
