package com.caltanix.sdk;

import com.caltanix.sdk.utils.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls between modules. An api name is "Module.method": the method of the module CGSdk
 * registered under that name. Social sign-in goes to the "Social" module; user events go to
 * every module.
 */
public class CGDataControl {
    public static final String SOCIAL_MODULE = "Social";
    private static final List<String> socialBindList = new ArrayList<>();

    /**
     * Invokes the method on the named module and returns its result. Without that module the
     * result is null, except for an "is..." question, which answers false.
     */
    public static Object callApi(String api, Class[] types, Object[] args) {
        // Splits at the first dot: "Social.login" gives module "Social" and method "login". An api
        // with no dot makes substring(0, -1) throw.
        int dot = api.indexOf('.');
        String methodName = api.substring(dot + 1);
        BaseModule module = CGSdk.getModule(api.substring(0, dot));
        if (module == null) {
            return methodName.startsWith("is") ? Boolean.FALSE : null;
        }
        return ReflectionUtils.invokeInstanceMethod(module, methodName, types, args);
    }

    public static void loginSocial(String socialType, CGCallback callback) {
        callSocial("login", socialType, callback);
    }

    public static void socialUserUpdate(String socialType, CGCallback callback) {
        callSocial("userUpdate", socialType, callback);
    }

    private static void callSocial(String method, String socialType, CGCallback callback) {
        if (CGSdk.getModule(SOCIAL_MODULE) == null) {
            // SdkNotInstall is a shared constant, so this setExtra changes the extra seen by every
            // other holder of it.
            CGError error = CGError.SdkNotInstall;
            error.setExtra("social sign-in module is not installed: " + socialType);
            callback.onError(error);
            return;
        }
        // The Social module must have a method named like this that takes (String, CGCallback).
        // The return value is dropped.
        callApi(SOCIAL_MODULE + "." + method, new Class[]{String.class, CGCallback.class}, new Object[]{socialType, callback});
    }

    public static void logUserLogin(String fpid) {
        for (BaseModule module : CGSdk.getModules()) {
            module.onUserLogin(fpid);
            // The current user is read again for each module, after that module's onUserLogin.
            module.onUserInfoUpdate(ContextConstantUtils.getCurrentUser());
        }
    }

    public static void logUserLogout() {
        for (BaseModule module : CGSdk.getModules()) {
            module.onUserLogout();
        }
    }

    public static void logNewUser(String fpid) {
        for (BaseModule module : CGSdk.getModules()) {
            module.onNewUser(fpid);
        }
    }

    public static List<String> getSocialBindList() {
        return socialBindList;
    }

    public static void setSocialBindList(List<String> types) {
        // Writes hold the lock, but getSocialBindList returns this same list, so readers see it
        // change.
        synchronized (socialBindList) {
            socialBindList.clear();
            socialBindList.addAll(types);
        }
    }
}
