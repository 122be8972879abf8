/*
 * Declares the account operations a presenter offers: authentication, login, account binding,
 * social-account actions, password change, SMS codes and mobile tokens. Every method returns void,
 * so results can only come back through the callback, listener or TokenCallBack arguments where a
 * method takes one.
 */
package com.caltanix.sdk.account;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.bean.MobileLoginBean;

import java.util.Map;

import org.json.JSONObject;

public interface IPeresenter {

    void authenticate(CGAccountType authType, Map<String, String> params);

    void tryLogin(CGAccountType authType, Map<String, String> params);

    void login(CGAccountType authType, Map<String, String> params);

    void bind(CGAccountType authType, Map<String, String> params);

    void tryBindElseLogin(CGAccountType authType);

    void tryBindElseLoginCgid(CGAccountType authType, String cgid, String token);

    void checkSocialwithFpid(String fpid, CGCallback callback);

    void bindOrLoginWithConfirm(CGAccountType authType);

    void socialUserInfoUpdate(JSONObject json);

    void socialReLogin();

    void bindSocialInfo(boolean isForce);

    void bindPGS();

    void deActive();

    void changePassword(String oldPassword, String newPassword);

    void sendSmsCodeOnListener(String phone, String countryCode, String type, CGAccount.SendSmsCodeListener listener);

    void getTokenMobile(MobileLoginBean mobileLoginBean, String biggerVersionCode, TokenCallBack tokenCallBack);

    /**
     * Passed to getTokenMobile. onTokenCallBackSuccess delivers the token string, and
     * onTokenCallBackError delivers a CGError describing the failure.
     */
    interface TokenCallBack {
        void onTokenCallBackSuccess(String token);

        void onTokenCallBackError(CGError error);
    }
}
