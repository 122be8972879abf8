/*
 * Bridges the CGID account helper to a Unity callback. setDelegate stores the Unity callback and
 * the current activity, then registers one static delegate with CGIdHelper. Each delegate method
 * packs its event into a JSON object whose callback-function-name field names the event, and hands
 * the string to UnitSendMessage, which passes it through CGWrapperUtils.runInMain before calling
 * onCommonResult. loginWithCgid relies on setDelegate having run first, because it reads the
 * stored activity reference, while the remaining static methods forward directly to CGIdHelper.
 */
package com.caltanix.sdk.unity3d;

import android.app.Activity;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.cgid.CGIdHelper;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class CGCgidWrapper {
    /**
     * Weak, so the wrapper does not keep the activity alive; it is null until setDelegate runs,
     * and its referent can be cleared later.
     */
    private static WeakReference<Activity> activityWeakReference;
    private static String LOG_TAG = "CGCgidWrapper";
    /**
     * Shared by every delegate method and by UnitSendMessage; while it is null, events are only
     * logged as errors and never delivered.
     */
    private static CGSDKUnityCallBack callBack;

    /**
     * A single delegate instance is used for the life of the class; each method checks callBack
     * before it builds any JSON and logs an error instead when callBack is null.
     */
    private static CGIdHelper.IDelegate cgidHelperDelegate = new CGIdHelper.IDelegate() {
        @Override
        public void CaltaNixUIClose(int type) {
            if (callBack != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "CaltaNixUIClose");
                jsonObject.addProperty("type", type);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("CaltaNixUIClose success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "CaltaNixUIClose success ,but callback is null");
            }
        }

        @Override
        public void CaltaNixUIShow(CGError error) {
            if (callBack != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "CaltaNixUIShow");
                // A null error means the UI was shown without failure, so the error field is left
                // out and Unity receives only the function name.
                if (error != null) {
                    jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                }
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("CaltaNixUIShow success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "CaltaNixUIShow success ,but callback is null");
            }
        }

        @Override
        public void CaltaNixCgidInfo(String cgidInfoBeanStr) {
            if (callBack != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "CaltaNixCgidInfo");
                // The user info arrives already serialized, so it is added as a string property;
                // Unity therefore sees JSON text escaped inside a string field.
                jsonObject.addProperty("user_info", cgidInfoBeanStr);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("CaltaNixCgidInfo success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "CaltaNixCgidInfo success ,but callback is null");
            }
        }

        @Override
        public void CaltaNixCgidSwitch(String cgidInfoBeanStr) {
            if (callBack != null) {
                JsonObject jsonObject = new JsonObject();
                // The switch callback reports itself to Unity under the "CaltaNixCgidInfo"
                // function name and "user_info" field, so Unity cannot tell a switch apart from an
                // info update.
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "CaltaNixCgidInfo");
                jsonObject.addProperty("user_info", cgidInfoBeanStr);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("CaltaNixCgidInfo success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "CaltaNixCgidInfo success ,but callback is null");
            }
        }

        @Override
        public void CaltaNixCgidLogout(String fpId) {
            if (callBack != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "CaltaNixCgidLogout");
                jsonObject.addProperty("fpid", fpId);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("CaltaNixCgidLogout success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "CaltaNixCgidLogout success ,but callback is null");
            }
        }

        @Override
        public void CaltaNixCgidUnreadCountRefreshed(int noticeUnreadCount, int vipchatUnreadCount) {
            if (callBack != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "CaltaNixCgidUnreadCountRefreshed");
                // For example, 3 unread notices and 0 VIP chat messages produce the function name
                // field plus notice_unread_count 3 and vipchat_unread_count 0, both as JSON
                // numbers.
                jsonObject.addProperty("notice_unread_count", noticeUnreadCount);
                jsonObject.addProperty("vipchat_unread_count", vipchatUnreadCount);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("CaltaNixCgidUnreadCountRefreshed success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "CaltaNixCgidUnreadCountRefreshed success ,but callback is null");
            }
        }

        @Override
        public void CaltaNixCgidInited() {
            if (callBack != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "CaltaNixCgidInited");
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("CaltaNixCgidInited success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "CaltaNixCgidInited success ,but callback is null");
            }
        }
    };

    public static void setDelegate(CGSDKUnityCallBack unityCallBack) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("unity setDelegate unityCallBack:%s", unityCallBack != null ? "non-null" : "null"));
        // Captures whichever activity is current at registration; loginWithCgid posts to this
        // activity, so a later activity change is only picked up by calling setDelegate again.
        activityWeakReference = new WeakReference<>(ContextConstantUtils.getCurrentActivity());
        callBack = unityCallBack;
        // callBack is assigned before the helper delegate is registered, so any event the helper
        // fires straight away already finds the callback set.
        CGIdHelper.getInstance().setDelegate(cgidHelperDelegate);
    }

    /**
     * Requires setDelegate to have run and the stored activity to still be alive; otherwise the
     * reference or its referent is null and this throws NullPointerException. The bind-or-login
     * itself then runs on that activity's UI thread.
     */
    public static void loginWithCgid(String uid, String access_token) {
        (activityWeakReference.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().tryBindElseLoginCgid(uid, access_token);
            }
        });
    }

    public static void UnitSendMessage(String result) {
        // Delivery goes through CGWrapperUtils.runInMain rather than the caller's stack, and
        // callBack is read again when the runnable runs, so a callback cleared in between drops
        // the message.
        CGWrapperUtils.runInMain(new Runnable() {
            @Override
            public void run() {
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("unity UnitSendMessage:%s ,currentThread:%s", result, Thread.currentThread().getName()));
                if (callBack != null) {
                    callBack.onCommonResult(result);
                }
            }
        });
    }

    public static boolean isLogin() {
        return CGIdHelper.getInstance().isLogin();
    }

    public static void startCgUI() {
        CGIdHelper.getInstance().showCGidUI();
    }

    public static String getCgidUserData() {
        // Returns the current info bean serialized to JSON synchronously, whereas info changes
        // reach Unity asynchronously through the delegate.
        return CGIdHelper.getInstance().getCgidInfoBean().toJsonString();
    }
}
