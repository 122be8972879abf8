/*
 * Callbacks for when an app-open ad is shown and closed.
 */
package com.adListener;

public interface AdmobOpenAdListener {
    void onOpenAdShow();
    void onOpenAdClosed();
}
