package com.caltanix.sdk;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONObject;

import java.util.Map;

/**
 * A module of the SDK (account, payment, marketing, ...). CGSdk creates each module named in the
 * SDK config through its static getInstance(), hands it its config section, and forwards the
 * lifecycle and user events below to every initialized module.
 */
public abstract class BaseModule implements Proguard {
    /**
     * Nothing in this class sets it. A module has to set it itself, or isModuleInitialized stays
     * false.
     */
    protected boolean moduleInitialized = false;

    /**
     * The default does nothing and leaves the module uninitialized. Throwing lets a module signal
     * a failed setup.
     */
    public void initialize(JSONObject config) throws Exception {
    }

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    /**
     * This hook and all the hooks below do nothing by default, so a module overrides only the
     * events it needs.
     */
    public void onTraceData(String eventName, JSONObject eventData, int whichDataChannel) {
    }

    public void onSessionStart() {
    }

    public void onSesseionEnd() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onUserLogin(String cgUid) {
    }

    public void onUserInfoUpdate(UserInfo userInfo) {
    }

    public void onUserLogout() {
    }

    public void onNewUser(String cgUid) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }

    public void netWorkConnection(boolean connect) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void logCommonEvent(String key, Map<String, String> logData) {
    }
}
