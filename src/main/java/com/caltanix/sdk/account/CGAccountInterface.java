/*
 * The full set of account operations: login, registration, binding, password reset, SMS codes and
 * the user center, plus the Android lifecycle and result hooks. CGAccount passes its calls to an
 * implementation of this through a dynamic proxy, so every method here is what the proxy can
 * intercept.
 */
package com.caltanix.sdk.account;

import android.content.Intent;

import com.caltanix.sdk.account.bean.MobileLoginBean;

import java.util.Map;

import org.json.JSONObject;

/**
 * What the account module offers; CGAccountGlobalPresenter does it and CGAccount hands it on.
 */
public interface CGAccountInterface {

    /**
     * Throws whatever the implementation raises; CGAccount.initialize lets it propagate.
     */
    void initialize(JSONObject config) throws Exception;

    /**
     * Results of the asynchronous calls below are reported to this delegate.
     */
    void setDelegate(CGAccount.Delegate delegate);

    void setAccountInfoCallback(CGAccount.AccountInfoCallback callback);

    void getAccountInfo(CGAccount.AccountInfoCallback callback);

    /**
     * CGAccount also uses this to decide whether it can build account request fields.
     */
    boolean isUserLoggedIn();

    CGLoginSession getSession();

    void login();

    void login(CGAccountType type);

    void login(CGAccountType type, Map<String, String> parameters);

    void loginWithPGSPrior();

    void loginMobile(String mobile, String csc, String password);

    void register(String email, String password);

    void registerMobile(MobileLoginBean bean);

    void createNewExpressAccount();

    void resetPassword(String email);

    void resetMobilePassword(MobileLoginBean bean);

    void logout();

    void bind();

    void bind(CGAccountType type);

    void bind(CGAccountType type, Map<String, String> parameters);

    void bindMobile(MobileLoginBean bean);

    void bindSocialInfo(boolean isCallback);

    void tryBindElseLogin(CGAccountType type);

    void tryBindElseLoginCgid(String cgCode, String cgId);

    void bindOrLoginWithConfirm(CGAccountType type);

    void confirmLogin(boolean confirm);

    void sendSmsCode(String phoneNum, String smsType, String csc);

    void countryCallingCode();

    void showUserCenter();

    void showClearLoginStatusAllDevices(CGAccount.ClearLoginStatusAllDevicesCallback callback);

    void userOnlineMonitor(boolean isAutoBind);

    void onDestroy();

    void onPause();

    void onStart();

    void onStop();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
