/*
 * Account module entry point: an eagerly built singleton that passes nearly every call through an
 * AopInvocationHandler proxy of the CGAccountGlobalPresenter singleton, with results arriving on
 * the Delegate and the listener interfaces declared here. Three calls, for age reporting, guardian
 * consent mail and VIP mall authorization, are handled here instead: each builds request fields
 * from the logged-in session through accountParams and sends them with RequestHelper.
 * authorizeVipMallUser also reads the presenter directly for its delegate and mall address,
 * bypassing the proxy.
 */
package com.caltanix.sdk.account;

import android.content.Intent;
import android.text.TextUtils;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.ageinfo.CGUserAgeInfo;
import com.caltanix.sdk.account.ageinfo.SetAgeInfoDelegate;
import com.caltanix.sdk.account.bean.CGAccountInfo;
import com.caltanix.sdk.account.bean.CountryCallingCodeBean;
import com.caltanix.sdk.account.bean.MobileLoginBean;
import com.caltanix.sdk.account.constant.ConstantAccountUtils;
import com.caltanix.sdk.account.vipmall.AuthorizeVipMallUserBean;
import com.caltanix.sdk.commoncallback.CallbackWithError;
import com.caltanix.sdk.dynamicproxy.aop.AopInvocationHandler;
import com.caltanix.sdk.utils.LanguageResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account module as the SDK and the game see it. CGSdk starts it from the SDK config; its
 * calls go to CGAccountGlobalPresenter (through the logging proxy), and the answers come back on
 * the Delegate.
 */
public class CGAccount extends BaseModule {
    private static final CGAccount instance = new CGAccount();

    /**
     * The same presenter object backs the proxy below and the direct field reads in initialize and
     * authorizeVipMallUser.
     */
    private final CGAccountGlobalPresenter presenter = CGAccountGlobalPresenter.getInstance();
    /**
     * Calls on global reach the presenter only through the handler, not directly.
     */
    private final CGAccountInterface global = AopInvocationHandler.newInstance((CGAccountInterface) presenter);
    /**
     * A copy taken at initialize; later changes to presenter.showEmail are not seen here.
     */
    public boolean showEmail = true;

    /**
     * Callbacks of the asynchronous account flows; onAuthorizeVipMallUserCallback is also called
     * by authorizeVipMallUser in this class.
     */
    public interface Delegate {
        void onLoginSuccess(CGSessionBase session);

        void onLoginError(CGError error);

        void onLogout();

        void onBindAccountSuccess(CGSessionBase session);

        void onBindAccountError(CGError error);

        void onBindSocialInfo(boolean isSuccess, JSONArray socialDetail);

        void onBindOrLoginWithConfirm(String fpid);

        void onSendSmsCodeSuccess(String message);

        void onSendSmsCodeError(CGError error);

        void onCountryCallingCodeSuccess(List<CountryCallingCodeBean> countryCallingCodeBeanList);

        void onCountryCallingCodeError(CGError error);

        void onResetMobilePasswordSuccess(String fpid);

        void onResetMobilePasswordError(CGError error);

        void onSwitchPGSAccountStatus(CGSwitchAccountStatus status, CGAccountType accountType, boolean needlogout, String currentFpid, String toFpid);

        void onAuthorizeVipMallUserCallback(CGError error);

        void onNeedVIPMAllAuthorization();

        void onUserCenterOpenFailed();

        void onCgIdAutoLogin(String cgid, String cgcode, String fpid);

        void onResetPasswordPending(String fpid);

        void onResetPasswordError(CGError error);

        void onCloseUserCenter();

        void onBindOrLoginSuccess(boolean isBind, CGSessionBase session);

        void onBindOrLoginError(CGError error);
    }

    public interface AccountInfoCallback {
        void onAccountInfoCallback(CGAccountInfo accountInfo, CGError error);
    }

    public interface SendSmsCodeListener {
        void onSuccess(String message);

        void onError(CGError error);
    }

    public interface ResetMobilePasswordListener {
        void onSuccess(String fpid);

        void onError(CGError error);
    }

    public interface CountryCallingCodeListener {
        void onSuccess(List<CountryCallingCodeBean> list);

        void onError(CGError error);
    }

    public interface ClearLoginStatusAllDevicesCallback {
        void onResult(CGError error);
    }

    public interface tryBind {
        void tryBindSuccess(CGLoginSession session);

        void tryBindError(CGError error);
    }

    /**
     * Private, so getInstance is the only way to reach the module.
     */
    private CGAccount() {
    }

    public static CGAccount getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Exceptions from the presenter's initialize propagate to the caller, and showEmail is
        // copied only after it succeeds.
        global.initialize(config);
        showEmail = presenter.showEmail;
    }

    public void setDelegate(Delegate delegate) {
        global.setDelegate(delegate);
    }

    public void setAccountInfoCallback(AccountInfoCallback callback) {
        global.setAccountInfoCallback(callback);
    }

    public void getAccountInfo(AccountInfoCallback callback) {
        global.getAccountInfo(callback);
    }

    public boolean isUserLoggedIn() {
        // Also the gate for accountParams, so the three direct requests below depend on it.
        return global.isUserLoggedIn();
    }

    public CGLoginSession getSession() {
        return global.getSession();
    }

    public void login() {
        global.login();
    }

    public void login(CGAccountType type) {
        global.login(type);
    }

    public void login(CGAccountType type, Map<String, String> parameters) {
        global.login(type, parameters);
    }

    public void loginWithPGSPrior() {
        global.loginWithPGSPrior();
    }

    public void loginMobile(String mobile, String csc, String password) {
        global.loginMobile(mobile, csc, password);
    }

    public void register(String email, String password) {
        global.register(email, password);
    }

    public void registerMobile(MobileLoginBean bean) {
        global.registerMobile(bean);
    }

    public void createNewExpressAccount() {
        global.createNewExpressAccount();
    }

    public void resetPassword(String email) {
        global.resetPassword(email);
    }

    public void resetMobilePassword(MobileLoginBean bean) {
        global.resetMobilePassword(bean);
    }

    public void logout() {
        global.logout();
    }

    public void bind() {
        global.bind();
    }

    public void bind(CGAccountType type) {
        global.bind(type);
    }

    public void bind(CGAccountType type, Map<String, String> parameters) {
        global.bind(type, parameters);
    }

    public void bindMobile(MobileLoginBean bean) {
        global.bindMobile(bean);
    }

    public void bindSocialInfo(boolean isCallback) {
        global.bindSocialInfo(isCallback);
    }

    public void tryBindElseLogin(CGAccountType type) {
        global.tryBindElseLogin(type);
    }

    public void tryBindElseLoginCgid(String uid, String token) {
        global.tryBindElseLoginCgid(uid, token);
    }

    public void bindOrLoginWithConfirm(CGAccountType type) {
        global.bindOrLoginWithConfirm(type);
    }

    public void confirmLogin(boolean confirm) {
        global.confirmLogin(confirm);
    }

    public void sendSmsCode(String phoneNumber, String csc, String type) {
        global.sendSmsCode(phoneNumber, csc, type);
    }

    public void countryCallingCode() {
        global.countryCallingCode();
    }

    public void showUserCenter() {
        global.showUserCenter();
    }

    public void showClearLoginStatusAllDevices(ClearLoginStatusAllDevicesCallback callback) {
        global.showClearLoginStatusAllDevices(callback);
    }

    @Override
    public void onStart() {
        global.onStart();
    }

    @Override
    public void onStop() {
        global.onStop();
    }

    @Override
    public void onPause() {
        global.onPause();
    }

    @Override
    public void onResume() {
        global.onResume();
    }

    @Override
    public void onDestroy() {
        global.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        global.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports the player's age (and a guardian's email for a minor) for the logged-in account.
     */
    public void setAgeInfo(CGUserAgeInfo ageInfo, final SetAgeInfoDelegate delegate) {
        // The null check comes before the login check, so a null ageInfo gives ParamsError even
        // when logged out; delegate must be non-null, since every path calls it.
        if (ageInfo == null) {
            delegate.onSetAgeInfoDelegate(CGError.ParamsError);
            return;
        }
        Map<String, String> params = accountParams(ConstantAccountUtils.Method.REPORTING_AGE);
        if (params == null) {
            delegate.onSetAgeInfoDelegate(CGError.UserNotLoggedIn);
            return;
        }
        // String.valueOf of the age field, so an age of 15 is sent as "15".
        params.put(ConstantAccountUtils.Key.AGE, String.valueOf(ageInfo.age));
        // The guardian email is only sent when it is non-empty.
        if (!TextUtils.isEmpty(ageInfo.guardianEmail)) {
            params.put(ConstantAccountUtils.Key.GUARDIAN_EMAIL, ageInfo.guardianEmail);
        }
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // Success is reported as a null error.
                delegate.onSetAgeInfoDelegate(null);
            }

            @Override
            public void onError(CGError error) {
                delegate.onSetAgeInfoDelegate(error);
            }
        });
    }

    /**
     * Asks the server to mail the guardian for consent to the logged-in minor's account.
     */
    public void sendAccreditEmail(String email, final CallbackWithError callback) {
        // A null or empty email gives EmailInvalid before login is checked; callback must be
        // non-null.
        if (TextUtils.isEmpty(email)) {
            callback.callbackWithError(CGError.EmailInvalid);
            return;
        }
        Map<String, String> params = accountParams(ConstantAccountUtils.Method.SEND_ACCREDIT_EMAIL);
        if (params == null) {
            callback.callbackWithError(CGError.UserNotLoggedIn);
            return;
        }
        params.put(ConstantAccountUtils.Key.GUARDIAN_EMAIL, email);
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.callbackWithError(null);
            }

            @Override
            public void onError(CGError error) {
                callback.callbackWithError(error);
            }
        });
    }

    /**
     * Hands the logged-in session to the VIP mall, which then knows the player.
     */
    public void authorizeVipMallUser(AuthorizeVipMallUserBean bean) {
        // Taken from the presenter, not passed in, and must be non-null, since each of the three
        // outcomes calls it.
        final Delegate delegate = presenter.getDelegate();
        // No method field, since this request goes to the mall address rather than RequestHelper's
        // default target.
        Map<String, String> params = accountParams(null);
        if (params == null) {
            delegate.onAuthorizeVipMallUserCallback(CGError.UserNotLoggedIn);
            return;
        }
        // Login is checked first, so a logged-out player with a null bean gets UserNotLoggedIn
        // rather than ParamsError.
        if (bean == null || TextUtils.isEmpty(presenter.vipMallDomain)) {
            delegate.onAuthorizeVipMallUserCallback(CGError.ParamsError);
            return;
        }
        // putAll lets a key in the bean replace the session field of the same name, such as the
        // fpid.
        params.putAll(bean.params);
        // Plain concatenation with no separator added: domain "A" and path "/b" give "A/b".
        RequestHelper.request(presenter.vipMallDomain + presenter.vipMallSetSessionInfoPath, params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                delegate.onAuthorizeVipMallUserCallback(null);
            }

            @Override
            public void onError(CGError error) {
                delegate.onAuthorizeVipMallUserCallback(error);
            }
        });
    }

    /**
     * The fields that name the logged-in account in a request (a null method is left out); null
     * when no one is logged in.
     */
    private Map<String, String> accountParams(String method) {
        // Returns null instead of throwing; each caller turns that into UserNotLoggedIn.
        if (!isUserLoggedIn()) {
            return null;
        }
        // A new map each call, so callers may add their own fields.
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        // The fpid and session key both come from the session read through the proxy.
        params.put(ConstantAccountUtils.FPID, getSession().getFpid());
        params.put(ConstantAccountUtils.GAME_ID, ContextConstantUtils.getGameId());
        params.put(ConstantAccountUtils.Key.SESSION_KEY, getSession().getSessionKey());
        params.put(ConstantAccountUtils.Key.LANGUAGE_CODE, LanguageResourceUtils.getGameLanguageCode());
        return params;
    }
}
