/*
 * Bridges a Unity game and the account SDK in both directions: static entry points called from
 * Unity forward requests to the CGAccount singleton, and SDK callbacks come back as JSON text
 * messages. Most entry points post their call onto the UI thread of the activity captured by
 * setDelegate, so setDelegate or setBridgeDelegate must run before them. getBindSocialInfo,
 * isUserLoggedIn, canGoogleSilentLogin and the methods from authorizeVipMallUser onward call
 * CGAccount directly on the caller's thread instead. Each answer is a JsonObject whose
 * CALLBACK_FUNCTION_NAME field names the Unity-side handler, with payload fields such as SESSION,
 * ERROR, FPID or MESSAGE, and every one of them leaves through UnitSendMessage. Three static
 * fields are shared by all methods: callBack, the bridge listener bridgeCallBack and the weakly
 * held activity.
 */
package com.caltanix.sdk.unity3d;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSessionBase;
import com.caltanix.sdk.account.CGSwitchAccountStatus;
import com.caltanix.sdk.account.ageinfo.CGUserAgeInfo;
import com.caltanix.sdk.account.ageinfo.SetAgeInfoDelegate;
import com.caltanix.sdk.account.bean.CGAccountInfo;
import com.caltanix.sdk.account.bean.CountryCallingCodeBean;
import com.caltanix.sdk.account.bean.MobileLoginBean;
import com.caltanix.sdk.account.vipmall.AuthorizeVipMallUserBean;
import com.caltanix.sdk.commoncallback.CallbackWithError;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * All members are static, so there is one callback target and one captured activity per process.
 * Calling setDelegate again replaces both and hands the same static delegate instance to
 * CGAccount.
 */
public class CGAccountWrapper {
    private static String LOG_TAG = "CGAccountWrapper";
    /**
     * Target of the messages built here. Every delegate handler and result callback checks it
     * before building anything, so while it is null no message is built or sent, not even to
     * bridgeCallBack. Most handlers log an error in that case instead.
     */
    private static CGSDKUnityCallBack callBack;
    /** The bridge's own listener (CaltaNixCenter): hears every answer, whoever holds callBack. */
    private static CGSDKUnityCallBack bridgeCallBack;
    /**
     * Activity that was current at the last setDelegate call, held weakly so this class does not
     * keep it alive. The Unity-facing methods post their SDK calls onto its UI thread, and it
     * stays null until setDelegate has run.
     */
    private static WeakReference<Activity> activityWeakReference;

    /**
     * get bind social info
     */
    public static void getBindSocialInfo() {
        // Unlike most entry points, this calls CGAccount directly on the caller's thread without
        // going through activityWeakReference, so it does not depend on setDelegate having
        // captured an activity.
        CGAccount.getInstance().bindSocialInfo(true);
    }

    /**
     * Maps the account type index used by Unity to its account type name.
     * @param type account type index
     * @return account type name, or null for an unknown index
     */
    public static String getAccountTypeFromInt(int type){
        // A fresh map is built on every call and the result is a plain map lookup. For example, 2
        // gives "facebook", 12 gives "apple" and 6 gives an empty string, while a negative index
        // or any index above 23 has no entry and gives null.
        Map<Integer, String> map = new HashMap<>();
        map.put(0, "express");
        map.put(1, "email");
        map.put(2, "facebook");
        map.put(3, "vk");
        map.put(4, "wechat");
        map.put(5, "googleplus");
        // Indices 6, 7, 8 and 16 are present but map to the empty string, which differs from the
        // null returned for indices with no entry. The callers pass either value on unchanged to
        // CGAccountType.fromString.
        map.put(6, "");
        map.put(7, "");
        map.put(8, "");
        map.put(9, "naver");
        map.put(10, "google");
        map.put(11, "cache");
        map.put(12, "apple");
        map.put(13, "twitter");
        map.put(14, "platform");
        map.put(15, "huawei");
        map.put(16, "");
        map.put(17, "googlepgs");
        map.put(18, "qq");
        map.put(19, "taptap");
        map.put(20, "cn-media");
        map.put(21, "douyin");
        // The numbering goes from 21 straight to 23, so index 22 has no entry and resolves to
        // null, the same as an out-of-range index.
        map.put(23, "alipay");

        return map.get(type);
    }

    /*
    Delegate
     */

    /**
     * Account callbacks, forwarded to Unity.
     */
    private static CGAccount.Delegate delegate = new CGAccount.Delegate() {
        // Each handler follows one pattern: when callBack is set, it builds a JsonObject whose
        // function-name field tells Unity which handler to run (here OnLoginSuccess), adds the
        // payload, logs it at debug level and passes the text to UnitSendMessage.
        // session.toJsonString() is added as a string property, so the session JSON arrives
        // escaped inside a string field and Unity must parse it a second time.
        @Override
        public void onLoginSuccess(CGSessionBase session) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnLoginSuccess");
                jsonObject.addProperty(CGWrapperUtils.SESSION, session.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("onLoginSuccess success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "onLoginSuccess success ,but callback is null");
            }
        }

        // registerWithEmail also calls this directly when its local email or password check fails,
        // so Unity sees those validation failures as OnLoginError with CGError.PasswordLength or
        // CGError.EmailInvalid.
        @Override
        public void onLoginError(CGError error) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnLoginError");
                // Expects a non-null error, since toJsonString is called on it without a check.
                // The error JSON is embedded as a string value, like the session in
                // onLoginSuccess.
                jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("onLoginError success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "onLoginError success ,but callback is null");
            }
        }

        // Carries no payload, so the message holds only the function-name field.
        @Override
        public void onLogout() {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnLogout");
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("onLogout success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "onLogout success ,but callback is null");
            }
        }

        // Same shape as onLoginSuccess, but the SESSION payload is reported under the name
        // OnBindAccountSuccess.
        @Override
        public void onBindAccountSuccess(CGSessionBase session) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnBindAccountSuccess");
                jsonObject.addProperty(CGWrapperUtils.SESSION, session.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnBindAccountSuccess success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnBindAccountSuccess success ,but callback is null");
            }
        }

        // bindEmail calls this directly with CGError.PasswordLength or CGError.EmailInvalid when
        // its local checks fail, so those failures reach Unity as OnBindAccountError without
        // CGAccount ever being asked to bind.
        @Override
        public void onBindAccountError(CGError error) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnBindAccountError");
                jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnBindAccountError success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnBindAccountError success ,but callback is null");
            }
        }

        /**
         * callback for get social detail.
         *
         * @param isSuccess
         * @param socialDetail
         */
        @Override
        public void onBindSocialInfo(boolean isSuccess, JSONArray socialDetail) {
            // The message object is created before the success check because both branches fill
            // it, each with a different function name.
            JsonObject jsonObject = new JsonObject();

            // On failure the socialDetail argument is ignored and the fixed
            // CGError.GetSocialBindINfoError is sent. The return keeps the success path from
            // running after the error message.
            if (!isSuccess){
                if (callBack != null){
                    jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnGetBindInfoError");
                    jsonObject.addProperty(CGWrapperUtils.ERROR, CGError.GetSocialBindINfoError.toJsonString());
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnGetBindInfoError success :%s", jsonObject.toString()));
                    UnitSendMessage(jsonObject.toString());
                }else{
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnGetBindInfoError success ,but callback is null");
                }

                return;
            }

            if (callBack != null){
                if (socialDetail != null){
                    socialDetail.toString();
                }
                // The org.json array is turned into a Gson JsonArray by printing and reparsing it,
                // so it is embedded as a real JSON array and not as a string. A null socialDetail
                // becomes an empty array, giving [] in the message.
                JsonArray obj = socialDetail != null ? JsonParser.parseString(socialDetail.toString()).getAsJsonArray() : new JsonArray();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnGetBindInfoSuccess");
                // The user id is read from ContextConstantUtils rather than from the callback
                // arguments, so it reflects whichever user is current when this handler runs.
                jsonObject.addProperty(CGWrapperUtils.FPID, ContextConstantUtils.getUserId());
                jsonObject.add(CGWrapperUtils.SOCIAL_DETAIL, obj);


                // Reads a locally stored value under the key "account_email" through
                // LocalStorageUtils, defaulting to null. The EMAIL field is added only when that
                // value is non-empty, so Unity must treat it as optional.
                String email = LocalStorageUtils.retrieve(ContextConstantUtils.getCurrentActivity(), "account_email", null);
                if (!TextUtils.isEmpty(email)){
                    jsonObject.addProperty(CGWrapperUtils.EMAIL, email);
                }

                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnGetBindInfoSuccess success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnGetBindInfoSuccess success ,but callback is null");
            }

        }

        // Reported under the name OnBindOrLoginWithAgainConfirm with the fpid given by the SDK.
        // AgainConfirmLogin further down is the entry point that passes a yes/no choice to
        // CGAccount.confirmLogin.
        @Override
        public void onBindOrLoginWithConfirm(String fpid) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnBindOrLoginWithAgainConfirm");
                jsonObject.addProperty(CGWrapperUtils.FPID, fpid);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("onBindOrLoginWithConfirm success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "onBindOrLoginWithConfirm success ,but callback is null");
            }
        }

        // The SDK's text is passed through unchanged under MESSAGE and not wrapped as JSON.
        @Override
        public void onSendSmsCodeSuccess(String message) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnSendSmsCodeSuccess");
                jsonObject.addProperty(CGWrapperUtils.MESSAGE, message);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnSendSmsCodeSuccess success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnSendSmsCodeSuccess success ,but callback is null");
            }
        }

        @Override
        public void onSendSmsCodeError(CGError error) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnSendSmsCodeError");
                jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnSendSmsCodeError success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnSendSmsCodeError success ,but callback is null");
            }
        }

        @Override
        public void onCountryCallingCodeSuccess(List<CountryCallingCodeBean> countryCallingCodeBeanList) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnCountryCallingCodeSuccess");
                // The whole list is serialized by a new Gson into one string under MESSAGE, so
                // Unity receives JSON array text inside a string field. For example, an empty list
                // becomes "[]" and a null list becomes the text "null".
                jsonObject.addProperty(CGWrapperUtils.MESSAGE, new Gson().toJson(countryCallingCodeBeanList));
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnCountryCallingCodeSuccess success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnCountryCallingCodeSuccess success ,but callback is null");
            }
        }

        @Override
        public void onCountryCallingCodeError(CGError error) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnCountryCallingCodeError");
                jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnCountryCallingCodeError success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnCountryCallingCodeError success ,but callback is null");
            }
        }

        // Sends the fpid returned by the SDK for the account whose mobile password was reset.
        @Override
        public void onResetMobilePasswordSuccess(String fpid) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnResetMobilePasswordSuccess");
                jsonObject.addProperty(CGWrapperUtils.FPID, fpid);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnResetMobilePasswordSuccess success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnResetMobilePasswordSuccess success ,but callback is null");
            }
        }

        @Override
        public void onResetMobilePasswordError(CGError error) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnResetMobilePasswordError");
                jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnResetMobilePasswordError success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnResetMobilePasswordError success ,but callback is null");
            }

        }

        // status must be non-null because its id is read without a check.
        @Override
        public void onSwitchPGSAccountStatus(CGSwitchAccountStatus status, CGAccountType accountType, boolean needlogout, String currentFpid, String toFpid) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnSwitchPGSAccountStatus");
                // Status goes out as its numeric id and the account type as its enum constant
                // name, or an empty string when accountType is null. Null or empty fpids are
                // normalized to empty strings, so all five fields are always present.
                jsonObject.addProperty("CGSwitchAccountStatus", status.getId());
                jsonObject.addProperty("CGAccountType", accountType != null ? accountType.name() : "");
                jsonObject.addProperty("needlogout", needlogout);
                jsonObject.addProperty("currentFpid", TextUtils.isEmpty(currentFpid) ? "" : currentFpid);
                jsonObject.addProperty("toFpid", TextUtils.isEmpty(toFpid) ? "" : toFpid);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("onSwitchPGSAccountStatus success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnResetMobilePasswordError success ,but callback is null");
            }
        }

        // Unlike the error handlers above, a null error is allowed here. In that case the message
        // carries only the function name and no ERROR field.
        @Override
        public void onAuthorizeVipMallUserCallback(CGError error) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnAuthorizeVipMallUserCallback");
                if (error != null) {
                    jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                }
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnAuthorizeVipMallUserCallback :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnAuthorizeVipMallUserCallback ,but callback is null");
            }
        }

        // Carries no payload. authorizeVipMallUser further down is the entry point that hands a
        // JSON-described authorization to CGAccount.
        @Override
        public void onNeedVIPMAllAuthorization() {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnNeedVIPMAllAuthorization");
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnNeedVIPMAllAuthorization :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnNeedVIPMAllAuthorization ,but callback is null");
            }
        }

        // Only the function name is sent, with no error detail.
        @Override
        public void onUserCenterOpenFailed() {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnUserCenterOpenFailed");
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("onUserCenterOpenFailed :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "onUserCenterOpenFailed ,but callback is null");
            }
        }

        // There is no else branch here, so with no callback this event is dropped without a log
        // line. The three ids are copied into separate fields as received.
        @Override
        public void onCgIdAutoLogin(String cgid, String cgcode, String fpid) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnCgIdAutoLogin");
                jsonObject.addProperty("cgid",cgid);
                jsonObject.addProperty("cgcode",cgcode);
                jsonObject.addProperty("fpid", fpid);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("onCgIdAutoLogin success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }

        }

        // The SDK's pending-reset event is reported to Unity under the name
        // OnResetPasswordSuccess, with the fpid as payload.
        @Override
        public void onResetPasswordPending(String fpid) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnResetPasswordSuccess");
                jsonObject.addProperty(CGWrapperUtils.FPID, fpid);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnResetPasswordSuccess success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnResetPasswordSuccess success ,but callback is null");
            }
        }

        // Expects a non-null error, as the other error handlers do.
        @Override
        public void onResetPasswordError(CGError error) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnResetPasswordError");
                jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnResetPasswordError success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnResetPasswordError success ,but callback is null");
            }
        }

        // Only the function name is sent.
        @Override
        public void onCloseUserCenter() {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnCloseUserCenter");
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnCloseUserCenter success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnCloseUserCenter success ,but callback is null");
            }
        }

        // isBind is sent as a JSON boolean beside the session string, so one Unity handler covers
        // both the bind outcome and the login outcome. session must be non-null.
        @Override
        public void onBindOrLoginSuccess(boolean isBind, CGSessionBase session) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnBindOrLoginSuccess");
                jsonObject.addProperty(CGWrapperUtils.ISBIND, isBind);
                jsonObject.addProperty(CGWrapperUtils.SESSION, session.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnBindOrLoginSuccess success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnBindOrLoginSuccess success ,but callback is null");
            }
        }

        // Expects a non-null error, as the other error handlers do.
        @Override
        public void onBindOrLoginError(CGError error) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnBindOrLoginError");
                jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnBindOrLoginError success :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }else{
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnBindOrLoginError success ,but callback is null");
            }
        }

    };

    /** Sets the bridge's listener and, until the game sets its own, the callback. */
    public static void setBridgeDelegate(CGSDKUnityCallBack bridge) {
        // Stored first so UnitSendMessage can recognize the bridge listener; setDelegate then
        // makes it the callback too. Until the game calls setDelegate with its own listener, both
        // fields hold the same object and each message goes out once.
        bridgeCallBack = bridge;
        setDelegate(bridge);
    }

    /**
     * Set callback for unity call.
     * @param unityCallBack
     */
    public static void setDelegate(CGSDKUnityCallBack unityCallBack) {
        // The log records only whether a listener was passed, never the listener itself.
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("unity setDelegate unityCallBack:%s", unityCallBack != null ? "non-null" : "null"));
        // The activity is captured here and nowhere else, so every method that posts through
        // activityWeakReference needs setDelegate or setBridgeDelegate to have run first. A later
        // call replaces it with whichever activity is current then.
        activityWeakReference = new WeakReference<>(ContextConstantUtils.getCurrentActivity());
        // Replacing callBack leaves bridgeCallBack as it is, so once the game installs its own
        // listener UnitSendMessage delivers each message to both.
        callBack = unityCallBack;
        CGAccount.getInstance().setDelegate(delegate);
        // A new AccountInfoCallback is registered on every setDelegate call. It reports
        // OnAccountInfoCallback and adds ERROR and MESSAGE only when each is non-null, using the
        // same function name as the one-off callback in getAccountInfo.
        CGAccount.getInstance().setAccountInfoCallback(new CGAccount.AccountInfoCallback() {
            @Override
            public void onAccountInfoCallback(CGAccountInfo accountInfo, CGError error) {
                if (callBack != null){
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnAccountInfoCallback");
                    if (error  != null){
                        jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                    }
                    if (accountInfo != null) {
                        jsonObject.addProperty(CGWrapperUtils.MESSAGE, accountInfo.toJsonString());
                    }

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnAccountAgeInfoCallback success :%s", jsonObject.toString()));
                    UnitSendMessage(jsonObject.toString());
                }else{
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnAccountAgeInfoCallback success ,but callback is null");
                }
            }
        });
    }

    /**
     * Check whether user is login.
     * @return true if logged in
     */
    public static boolean isUserLoggedIn() {
        // Answers synchronously on the caller's thread, with no posting to the UI thread.
        return CGAccount.getInstance().isUserLoggedIn();
    }

    /**
     * Step 1 : make login
     */
    public static void loginWithPGSPrior() {
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise, so the SDK call always happens on that thread. Each posting entry point below
        // relies on the same mechanism.
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().loginWithPGSPrior();
            }
        });
    }

    /**
     * Step1 : make login.
     * if you need specify type in JNI, please use {@link #login(int)}
     */
    public static void login() {
        // Starts login without naming an account type. login(int) is the overload that chooses
        // one.
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().login();
            }
        });
    }

    /**
     * Step1 : make login with account type.
     * please refer {@link CGAccountType} to check valid account type.
     *
     * @param type index mapped by {@link #getAccountTypeFromInt(int)}. please refer {@link CGAccountType}
     */
    public static void login(int type) {
        // The index is mapped inside the posted task. For example, 1 becomes "email" and then goes
        // through CGAccountType.fromString, while an index with no entry or an empty mapping
        // passes null or "" to fromString.
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccountType accountType = CGAccountType.fromString(getAccountTypeFromInt(type));
                CGAccount.getInstance().login(accountType);
            }
        });
    }

    /**
     * Passes both ids to CGAccount's try-bind-else-login path for this kind of id, not to a plain
     * login.
     */
    public static void loginWithCgid(String UID,String TokenID) {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().tryBindElseLoginCgid(UID,TokenID);
            }
        });

    }

    /**
     * Step1 : Login with email.
     *
     * @param email    Email address.
     * @param password Password.
     */
    public static void loginWithEmail(String email, String password) {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The credentials go to CGAccount in a map keyed "email" and "password". No local
                // format or length check runs before this call.
                Map<String, String> map = new HashMap<>();
                map.put("email",email);
                map.put("password",password);
                CGAccount.getInstance().login(CGAccountType.Email,map);
            }
        });
    }

    /**
     * bind with email.
     */
    public static void bindEmail(String email, String password) {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    if (!password.isEmpty() && password.length() >= 6) {
                        Map<String, String> map = new HashMap<>();
                        map.put("email",email);
                        map.put("password",password);
                        CGAccount.getInstance().bind(CGAccountType.Email,map);
                    } else {
                        delegate.onBindAccountError(CGError.PasswordLength);
                    }
                } else {
                    delegate.onBindAccountError(CGError.EmailInvalid);
                }
            }
        });
    }

    /**
     * Register email.
     *
     * @param email    Email address.
     * @param password Password.
     */
    public static void registerWithEmail(String email, String password) {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same two checks as bindEmail, but failures are reported through
                // delegate.onLoginError, so Unity receives OnLoginError rather than a bind error.
                if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    if (!password.isEmpty() && password.length() >= 6) {
                        CGAccount.getInstance().register(email, password);
                    } else {
                        delegate.onLoginError(CGError.PasswordLength);
                    }
                } else {
                    delegate.onLoginError(CGError.EmailInvalid);
                }
            }
        });
    }

    /**
     * Create account.
     */
    public static void createNewExpressAccount() {
        // Posted to the UI thread like the other account actions. It takes no input.
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().createNewExpressAccount();
            }
        });
    }

    /**
     * Reset password.
     * @param email
     */
    public static void resetPassword(String email) {
        // The email is passed to CGAccount as given, with no local format check.
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().resetPassword(email);
            }
        });
    }

    /**
     * Logout.
     */
    public static void logout() {
        // Posted to the UI thread like the other account actions. Any answer reaches Unity only
        // through the SDK's own callbacks.
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().logout();
            }
        });
    }

    /**
     * Step2 : Bind account.
     */
    public static void bind() {
        // Binds without naming an account type. bind(int) is the overload that chooses one.
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().bind();
            }
        });
    }

    /**
     * Step2 : bind specify account.
     * @param type index mapped by {@link #getAccountTypeFromInt(int)}. please refer {@link CGAccountType}
     */
    public static void bind(int type) {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps the index exactly as login(int) does, so the same unmapped-index cases
                // apply.
                CGAccountType accountType = CGAccountType.fromString(getAccountTypeFromInt(type));
                CGAccount.getInstance().bind(accountType);
            }
        });
    }

    /**
     * Step2 : bind specify account, or login with it.
     * @param type index mapped by {@link #getAccountTypeFromInt(int)}. please refer {@link CGAccountType}
     */
    public static void bindOrLogin(int type) {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps the index as login(int) does, then calls CGAccount's try-bind-else-login
                // path instead of binding or logging in outright.
                CGAccountType accountType = CGAccountType.fromString(getAccountTypeFromInt(type));
                CGAccount.getInstance().tryBindElseLogin(accountType);
            }
        });
    }

    /**
     * Posted to the UI thread. Opening and closing are reported through onUserCenterOpenFailed and
     * onCloseUserCenter when the SDK calls them.
     */
    public static void showUserCenter() {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().showUserCenter();
            }
        });
    }

    public static void BindOrLoginWithAgainConfirmLogin(int type){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps the index as login(int) does, then hands it to bindOrLoginWithConfirm.
                CGAccountType accountType = CGAccountType.fromString(getAccountTypeFromInt(type));

                CGAccount.getInstance().bindOrLoginWithConfirm(accountType);
            }
        });
    }

    /**
     * Forwards the boolean unchanged to CGAccount.confirmLogin on the UI thread.
     */
    public static void AgainConfirmLogin(boolean isLogin){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().confirmLogin(isLogin);
            }
        });
    }


    public static void sendSmsCode(String phoneNumber, String csc, String type){

        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logs the phone number in full at debug level. The country code and type strings
                // are forwarded as given.
                LogUtil.terminal(LogUtil.LogType.d, null, CGAccountWrapper.class.getSimpleName(),"sendSmsCode:" + phoneNumber);
                CGAccount.getInstance().sendSmsCode(phoneNumber, csc, type);
            }
        });

    }

    public static void loginWithMobile(String phoneNumber, String csc, String password){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logs the number at debug level. The password goes straight to CGAccount without
                // any local check.
                LogUtil.terminal(LogUtil.LogType.d, null, CGAccountWrapper.class.getSimpleName(),"loginWithMobile:" + phoneNumber);
                CGAccount.getInstance().loginMobile(phoneNumber, csc, password);
            }
        });
    }

    public static void registerMobile(String mobileLoginBeanJson){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.terminal(LogUtil.LogType.d, null, CGAccountWrapper.class.getSimpleName(),"registerMobile");
                // The JSON from Unity is parsed by a new Gson into a MobileLoginBean inside the
                // posted task, so a malformed string makes Gson throw there rather than in the
                // caller. A null or empty string parses to a null bean.
                MobileLoginBean mobileLoginBean = new Gson().fromJson(mobileLoginBeanJson, MobileLoginBean.class);
                CGAccount.getInstance().registerMobile(mobileLoginBean);
            }
        });
    }

    public static void resetMobilePassword(String mobileLoginBeanJson){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.terminal(LogUtil.LogType.d, null, CGAccountWrapper.class.getSimpleName(),"resetMobilePassword");
                // Parses the JSON the same way as registerMobile before handing the bean to
                // CGAccount.
                MobileLoginBean mobileLoginBean = new Gson().fromJson(mobileLoginBeanJson, MobileLoginBean.class);
                CGAccount.getInstance().resetMobilePassword(mobileLoginBean);

            }
        });
    }

    public static void bindMobile(String mobileLoginBeanJson){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.terminal(LogUtil.LogType.d, null, CGAccountWrapper.class.getSimpleName(),"bindMobile");
                // Parses the JSON the same way as registerMobile before handing the bean to
                // CGAccount.
                MobileLoginBean mobileLoginBean = new Gson().fromJson(mobileLoginBeanJson, MobileLoginBean.class);
                CGAccount.getInstance().bindMobile(mobileLoginBean);
            }
        });
    }

    public static void countryCallingCode(){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.terminal(LogUtil.LogType.d, null, CGAccountWrapper.class.getSimpleName(),"countryCallingCode");
                // Results come back through onCountryCallingCodeSuccess or
                // onCountryCallingCodeError when the SDK calls them.
                CGAccount.getInstance().countryCallingCode();
            }
        });
    }



    /**
     * Delivers one message to up to two listeners: callBack first, then bridgeCallBack when it is
     * set and is a different object. That identity check keeps the bridge from hearing the same
     * message twice while it is also the callback. This runs on whatever thread invoked the
     * handler, which the log line records.
     */
    public static void UnitSendMessage(
            String message) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("unity UnitSendMessage:%s ,currentThread:%s",message,
                Thread.currentThread().getName()));
        if(callBack != null){
            callBack.onCommonResult(message);
        }
        if (bridgeCallBack != null && bridgeCallBack != callBack) {
            bridgeCallBack.onCommonResult(message);
        }
    }

    public static boolean canGoogleSilentLogin() {
        boolean canLogin = false;

        // Looks up the helper class by name through reflection. When the static lookup returns
        // null, the answer stays false.
        Object object = ReflectionUtils.invokeStaticMethod("com.caltanix.sdk.social.googlepgs.CGGooglepgsHelper", "getInstance", null);
        if (object != null) {
            try {
                // Any exception in this block, including a failed cast or unboxing a null result,
                // is printed and leaves canLogin false.
                Boolean result = (Boolean) ReflectionUtils.invokeInstanceMethod(object, "canGoogleSilentLogin", new Class[]{});
                canLogin = result.booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canLogin;
    }

    public static void authorizeVipMallUser(String json) {
        // Called directly on the caller's thread. The JSON is converted by
        // AuthorizeVipMallUserBean.jsonToObject before CGAccount sees it.
        CGAccount.getInstance().authorizeVipMallUser(AuthorizeVipMallUserBean.jsonToObject(json));
    }

    public static void showClearLoginStatusAllDevices(){
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("showClearLoginStatusAllDevices start call "));
        // The result is reported as ClearLoginStatusAllDevicesCallback, without the "On" prefix
        // the other names use. ERROR is present only when the SDK passes a non-null error.
        CGAccount.getInstance().showClearLoginStatusAllDevices(new CGAccount.ClearLoginStatusAllDevicesCallback() {
            @Override
            public void onResult(CGError error) {
                if (callBack != null){
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "ClearLoginStatusAllDevicesCallback");
                    if (error != null){
                        jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                    }
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("ClearLoginStatusAllDevicesCallback success :%s", jsonObject.toString()));
                    UnitSendMessage(jsonObject.toString());
                }else{
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "ClearLoginStatusAllDevicesCallback success ,but callback is null");
                }
            }
        });

    }

    public static void setAgeInfo(String message) {
        // The message is converted by CGUserAgeInfo.fromMessage on the caller's thread. The result
        // returns as OnSetAgeInfoCallback, with ERROR only when non-null.
        CGUserAgeInfo ageInfo = CGUserAgeInfo.fromMessage(message);
        CGAccount.getInstance().setAgeInfo(ageInfo, new SetAgeInfoDelegate() {
            @Override
            public void onSetAgeInfoDelegate(CGError error) {
                if (callBack != null){
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnSetAgeInfoCallback");
                    if (error  != null){
                        jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                    }
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnSetAgeInfoCallback success :%s", jsonObject.toString()));
                    UnitSendMessage(jsonObject.toString());
                }else{
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnSetAgeInfoCallback success ,but callback is null");
                }

            }
        });

    }

    public static void sendAccreditEmail(String email){
        // The email goes to CGAccount unchecked. The answer returns as
        // OnSendAccreditEmailCallback, with ERROR only when non-null.
        CGAccount.getInstance().sendAccreditEmail(email, new CallbackWithError() {
            @Override
            public void callbackWithError(CGError error) {
                if (callBack != null){
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnSendAccreditEmailCallback");
                    if (error  != null){
                        jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                    }
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnSendAccreditEmail success :%s", jsonObject.toString()));
                    UnitSendMessage(jsonObject.toString());
                }else{
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnSendAccreditEmail success ,but callback is null");
                }


            }
        });
    }

    public static void getAccountInfo(){
        // This one-off callback uses the same function name, OnAccountInfoCallback, as the one
        // registered in setDelegate, so Unity handles both with one handler. MESSAGE and ERROR are
        // each added only when non-null.
        CGAccount.getInstance().getAccountInfo(new CGAccount.AccountInfoCallback() {
            @Override
            public void onAccountInfoCallback(CGAccountInfo accountInfo, CGError error) {
                if (callBack != null){
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnAccountInfoCallback");
                    if (accountInfo != null) {
                        jsonObject.addProperty(CGWrapperUtils.MESSAGE, accountInfo.toJsonString());
                    }
                    if (error  != null){
                        jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                    }

                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("OnAccountAgeInfoCallback success :%s", jsonObject.toString()));
                    UnitSendMessage(jsonObject.toString());
                }else{
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "OnAccountAgeInfoCallback success ,but callback is null");
                }
            }
        });
    }
}
