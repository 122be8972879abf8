/*
 * Turns account requests from the game (login, bind, bind-or-login, password and SMS code flows,
 * account info) into server calls and reports each outcome to the `CGAccountGlobalPresenter`
 * passed to the constructor. Plain requests go through `RequestHelper.request`. Login and bind
 * requests are built into parameter maps and handed to `cgSessionContainer.authenticate`. Social
 * flows first get the user's data from `CGDataControl.loginSocial`, turn it into a map with
 * `getBaseParamsMap`, and then authenticate. The try-bind flows fall back to `tryLogin` when the
 * bind is rejected. Shared state is the `CGLoginSession` singleton read through `getSession`, plus
 * the `mCallback` and `mSocialUserProfile` fields. After a successful login, `checkSocialInfo`
 * refreshes the social profile and then `bindSocialInfo` fetches account info, which
 * `bindSocialSuccess` uses to rebuild the global bind list and the stored compliance data.
 */
package com.caltanix.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.ageinfo.CGAccountAgeManager;
import com.caltanix.sdk.account.bean.CGAccountInfo;
import com.caltanix.sdk.account.bean.MobileLoginBean;
import com.caltanix.sdk.account.cgid.CGIdHelper;
import com.caltanix.sdk.account.removal.global.CGRemoveAccountManager;
import com.caltanix.sdk.suiteproxy.CGSPrivacyDataManager;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LibStringUtil;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `GlobalIPresenter`. Most public methods either answer at once with an error or start
 * an asynchronous request, whose listener later calls back into `cgAccount` from the request's
 * callback.
 */
public class CGAccountPresenter implements GlobalIPresenter {

    /**
     * Tag given to most log builders. Some builders are created without a tag or module.
     */
    private static final String LOG_TAG = "CGAccountPresenter";
    /**
     * Receiver of the success and error callbacks. It is set once in the constructor and used
     * without a null check, so a null argument fails only when the first callback fires.
     */
    private CGAccountGlobalPresenter cgAccount;
    /**
     * Holds the social user JSON, with `social_type` added, from the most recent bind attempt that
     * was rejected before a login or a confirmation. This class only writes it.
     */
    private JSONObject mSocialUserProfile;
    /**
     * Public and set through `setAccountInfoCallback`. `bindSocialInfo` reads it only when
     * `isCallback` is false, so it receives account info after automatic refreshes, not after
     * explicit bind-info requests.
     */
    public CGAccount.AccountInfoCallback mCallback;
    /**
     * Every `authenticate`, `open`, `deActive`, `updateGooglePGS` and profile update in this class
     * goes through this object. It is public, so other code can replace it.
     */
    public CGSessionContainer cgSessionContainer;

    /**
     * Creates the session container here, so each presenter instance has its own
     * `CGSessionPresenter`. The login state itself comes from the shared `CGLoginSession`
     * singleton.
     */
    public CGAccountPresenter(CGAccountGlobalPresenter cgAccount) {
        this.cgAccount = cgAccount;
        cgSessionContainer = new CGSessionPresenter();
    }

    /**
     * Login state of the session singleton. `login`, `bind`, `bindPGS` and the bind-or-login
     * methods check this. `bindSocialInfo` and `getAccountInfo` ask `CGAccount.getInstance()`
     * instead.
     */
    public boolean isUserLoggedIn() {
        return getSession().isActive();
    }

    /**
     * Looked up on every call instead of being held in a field, so reads made after an
     * `authenticate` see whatever state the singleton holds at that moment.
     */
    public CGLoginSession getSession() {
        return CGLoginSession.getInstance();
    }

    /**
     * Passes deactivation straight to the session container. No server request is made here.
     */
    @Override
    public void deActive() {
        cgSessionContainer.deActive();
    }

    /**
     * Forwards a social profile to the container. `checkSocialInfo` feeds the same method after
     * adding `social_type` to the profile.
     */
    @Override
    public void socialUserInfoUpdate(JSONObject profile) {
        cgSessionContainer.socialUserInfoUpdate(profile);
    }

    /**
     * Sends `reset_password` for the given email with the global session key. The email is not
     * checked here. On success the response must hold an `fpid` string, which goes to
     * `onResetPasswordPending`.
     */
    @Override
    public void resetPassword(String email) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "reset_password");
        param.put("email", email);
        param.put("session_key", ContextConstantUtils.getSessionKey());
        RequestHelper.request(param, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // `getString` throws when `fpid` is missing or not a string. The catch then
                    // reports `FailedToParseAccountResponse` rather than the pending state.
                    String fpid = data.getString("fpid");
                    cgAccount.onResetPasswordPending(fpid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cgAccount.onResetPasswordError(CGError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(CGError error) {
                cgAccount.onResetPasswordError(error);
            }
        });
    }

    /**
     * The `random` argument is sent as `old_password`, and `fpid` comes from the current session.
     * Neither outcome reaches `cgAccount`: success and failure are only logged, so callers get no
     * result from this method.
     */
    @Override
    public void changePassword(String random, String newPassword) {
        Map<String, String> param = new HashMap<>();
        param.put("game_id", ContextConstantUtils.getGameId());
        param.put("game_key", ContextConstantUtils.getGameKey());
        param.put("method", "change_password");
        param.put("fpid", CGLoginSession.getInstance().getFpid());
        param.put("old_password", random);
        param.put("new_password", newPassword);

        // passwords are kept out of the logs
        Map<String, String> logParam = new HashMap<>(param);
        // The copy is taken before the request, so the logged map keeps `game_id`, `game_key`,
        // `method` and `fpid` while the map actually sent still carries both passwords.
        logParam.remove("old_password");
        logParam.remove("new_password");

        RequestHelper.request(param, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // The `newPassword:` label prefixes the filtered map, not a password. The server's
                // full response text is also logged.
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("changePassword")
                        .eTag("change_password")
                        .eventParams("newPassword:" + logParam)
                        .currentState("success")
                        .logs(String.format(Locale.getDefault(), "changePassword success = %s", data.toString()))
                        .build()
                );
            }

            @Override
            public void onError(CGError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder()
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("changePassword")
                        .eTag("change_password")
                        .eventParams(String.format(Locale.getDefault(), "newPassword: %s", logParam))
                        .logs(String.format(Locale.getDefault(), "changePassword error : %s", error.toString()))
                        .build());
            }
        });
    }

    /**
     * Asks the server to send an SMS code. `device_id` is the Android ID reported by
     * `CGSPrivacyDataManager`. `listener` may be null, in which case the request still runs and is
     * only logged.
     */
    @Override
    public void sendSmsCodeOnListener(String mobile, String csc, String type, CGAccount.SendSmsCodeListener listener) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "sendSmsCode");
        param.put("mobile", mobile);
        param.put("csc", csc);
        param.put("type", type);
        param.put("device_id", CGSPrivacyDataManager.getInstance().getAndroidID());
        RequestHelper.request(param, new RequestHelper.OnRequestListener() {

            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.terminal(new CGNormalReportLog.Builder()
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("sendSmsCode")
                        .eTag("sendSmsCode")
                        .eventParams("phoneNumber:" + mobile)
                        .currentState("success")
                        .logs("sendSmsCode success = " + response.toString())
                        .build()
                );
                // On success the response must hold a `result` string. If it is missing, the
                // listener gets `FailedToParseAccountResponse` instead of `onSuccess`.
                if (null != listener) {
                    try {
                        String result = response.getString("result");
                        listener.onSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(CGError.FailedToParseAccountResponse);
                    }
                }
            }

            @Override
            public void onError(CGError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("sendSmsCode")
                        .eTag("sendSmsCode")
                        .eventParams("phoneNumber:" + mobile)
                        .logs("sendSmsCode error = " + error.toString())
                        .build()
                );
                // With a null listener, errors are only logged.
                if (null != listener)
                    listener.onError(error);
            }
        });
    }

    /**
     * Get the basic parameters required for the account info request
     *
     * 获取账号信息请求所需基本参数
     *
     * @return HashMap
     */
    private HashMap<String, String> getAccountInfoParams() {
        // Builds the shared `get_account_info` request from the global game id and the session's
        // `fpid`. Social sessions get extra keys, and the global session key is added last.
        HashMap<String, String> params = new HashMap<>();
        CGLoginSession session = getSession();
        String alias = ContextConstantUtils.getGameId();
        String fpid = session.getFpid();
        params.put("game_id", alias);
        params.put("fpid", fpid);
        params.put("method", "get_account_info");
        // Only social-group sessions send `social_type`. The platform `fb` is sent as
        // `fb-business` and every other platform unchanged, so platform `fb` gives
        // `social_type=fb-business`.
        if (CGAccountType.Group.Social.equals(getAccountTypeGroup(session))) {
            String socialType = session.getAccountType().getSocialPlatform();
            params.put("social_type", socialType.equals("fb") ? "fb-business" : socialType);
            String snsName = getSession().getSnsName();
            // `platform_name` is added only when the session's sns name is non-empty, so a social
            // session without a stored name sends no `platform_name` key.
            if (!TextUtils.isEmpty(snsName))
                params.put("platform_name", snsName);
        }

        // This key comes from `ContextConstantUtils`. `getBaseParamsMap` reads the session
        // object's key instead.
        String sessionKey = ContextConstantUtils.getSessionKey();
        params.put("session_key", sessionKey);
        return params;
    }

    /**
     * Does nothing at all, not even a callback, when no user is logged in. `isCallback` chooses
     * who hears the result: `cgAccount.onBindSocialInfo` always does, while the removal status and
     * `mCallback` are updated only when `isCallback` is false.
     */
    @Override
    public void bindSocialInfo(boolean isCallback) {
        if (CGAccount.getInstance().isUserLoggedIn()) {
            HashMap<String, String> params = getAccountInfoParams();
            RequestHelper.request(params, false, new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    JSONArray bindingData;
                    try {
                        // Parsing rewrites the global bind list and compliance data before
                        // `onBindSocialInfo` reports `true` with the binding array. A
                        // `JSONException` reports `false` with null data instead.
                        bindingData = bindSocialSuccess(data, params);
                        cgAccount.onBindSocialInfo(isCallback, true, bindingData);
                    } catch (JSONException e) {
                        cgAccount.onBindSocialInfo(isCallback, false, null);
                    }
                    // Both blocks below sit outside the try, so they run even when parsing failed.
                    // The removal status is set only when a removal delegate is registered.
                    if (!isCallback && (CGRemoveAccountManager.getInstance().getDelegate() != null)) {
                        CGRemoveAccountManager.getInstance().setAccountRemovalStatus(data);
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .eventParams(params.toString())
                                .logs("[RemoveAccount-QA] login success getAccountDeleteStatus:" + data)
                                .build()
                        );
                    }
                    // `mCallback` gets the parsed account info with a null error. Automatic
                    // refreshes from `requestBackendTryLogin` and `checkSocialInfo` pass `false`
                    // and so reach it.
                    if (!isCallback && mCallback != null) {
                        CGAccountInfo info = CGAccountInfo.parseAccountInfo(data);
                        mCallback.onAccountInfoCallback(info, null);
                    }

                }

                @Override
                public void onError(CGError error) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("bindSocialInfo")
                            .eTag("account-bind-callback")
                            .eventParams(params.toString())
                            .logs("bindSocialInfo onerror:" + error.toJsonString())
                            .build()
                    );
                    // A failed request always reports `false` with no data, whatever the value of
                    // `isCallback`. `mCallback` is not told.
                    cgAccount.onBindSocialInfo(isCallback, false, null);
                }
            });
        }

    }

    @Override
    public void setAccountInfoCallback(CGAccount.AccountInfoCallback callback) {
        // Replaces any earlier callback. Passing null stops the account-info reports from
        // `bindSocialInfo`.
        mCallback = callback;
    }

    @Override
    public void getAccountInfo(CGAccount.AccountInfoCallback callback) {
        if (CGAccount.getInstance().isUserLoggedIn()) {
            HashMap<String, String> params = getAccountInfoParams();
            RequestHelper.request(params, false, new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        //获取用户信息时，同时更新绑定信息
                        bindSocialSuccess(data, params);
                    } catch (JSONException exception) {
                        // A parse failure of the binding data is only logged. The caller still
                        // gets account info below, but the bind list and compliance data may not
                        // have been refreshed.
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("getAccountInfo")
                                .eTag("account-getAccountInfo")
                                .eventParams(params.toString())
                                .logs("getAccountInfo on error:" + exception.getMessage())
                                .build()
                        );
                    }
                    // Runs whether or not `bindSocialSuccess` threw, so the callback sees whatever
                    // `parseAccountInfo` makes of the raw response.
                    CGAccountInfo info = CGAccountInfo.parseAccountInfo(data);
                    if (callback != null)
                        callback.onAccountInfoCallback(info, null);
                }

                @Override
                public void onError(CGError error) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("getAccountInfo")
                            .eTag("account-getAccountInfo")
                            .eventParams(params.toString())
                            .logs("getAccountInfo on error:" + error.toJsonString())
                            .build()
                    );
                    if (callback != null)
                        callback.onAccountInfoCallback(null, error);
                }
            });
        } else {
            if (callback != null)
                callback.onAccountInfoCallback(null, CGError.UserNotLoggedIn);
        }
    }

    /**
     * 保存账号信息中的未成年隐私合规信息
     **/
    private void saveMinorPrivacyInfo(JSONObject data) {
        // Runs only when the response has a `compliance` object. Otherwise the manager keeps its
        // earlier minor-privacy info. Missing fields default to age phase 0 and consent status 1,
        // so `{"age_phase":2}` gives phase 2 with consent 1.
        JSONObject compliance = data.optJSONObject("compliance");
        if (compliance != null) {
            CGAccountInfo.Compliance compliance_info = new CGAccountInfo.Compliance();
            compliance_info.setAgePhase(compliance.optInt("age_phase", 0));
            compliance_info.setConsentStatus(compliance.optInt("consent_status", 1));
            CGAccountAgeManager.getInstance().setMinorPrivacyInfo(compliance_info);
        }
    }

    /**
     * get account info 返回结果处理
     *
     * @param result Server response data
     * @param params Parameter
     * @throws JSONException 数据异常
     */
    private JSONArray bindSocialSuccess(JSONObject result, Map<String, String> params) throws JSONException {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("bindSocialInfo")
                .eTag("account-bind-callback")
                .eventParams(params.toString())
                .logs(" bindSocialInfo:" + result.toString())
                .build()
        );
        // `type` collects the name of every bound channel for the global bind list. `bindingData`
        // is returned to the caller as an array of single-key objects, each mapping a platform to
        // its details.
        List<String> type = new ArrayList<>();
        JSONArray bindingData = new JSONArray();
        String pgsid = "";
        boolean updatePgs = false;
        // The response has one of two shapes. If `social_detail` is present, its entries are used
        // as they are. Otherwise `platform_ids` is converted to the same shape. With neither key,
        // `getJSONArray` throws and the bind list and compliance data stay unchanged.
        if (result.has("social_detail")) {
            bindingData = result.getJSONArray("social_detail");
            for (int i = 0; i < bindingData.length(); i++) {
                JSONObject tmp = bindingData.getJSONObject(i);
                // Each detail entry is read by its first key alone, which is taken as the platform
                // name and added to `type`.
                String imType = tmp.keys().next();
                // `updatePgs` depends on which entry comes last. For `[google, google-pgs]` it
                // ends false, and for `[google-pgs, google]` it ends true, so only a `google`
                // entry after any `google-pgs` entry triggers `updatePgsid`.
                if (imType.equals("google")) {
                    pgsid = tmp.getJSONObject("google").getString("social_id");
                    updatePgs = true;
                }
                if (imType.equals("google-pgs")) {
                    updatePgs = false;
                    String sid = tmp.getJSONObject("google-pgs").getString("social_id");
                    if (!TextUtils.isEmpty(sid)) {
                        // Stored per account under `<fpid>_pgs_id`, for example `123_pgs_id` for
                        // fpid `123`. An empty id leaves any earlier value in place.
                        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), String.format("%s_pgs_id", getSession().getFpid()), sid);
                    }
                }

                type.add(imType);
            }

            // Asks for the player id only when a `google` id was seen and no later `google-pgs`
            // entry reset the flag.
            if (updatePgs && !TextUtils.isEmpty(pgsid)) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logLevel(CGLog.LogLevel.d)
                        .logs("bindSocialSuccess, updatePgsid: true")
                        .build()
                );
                updatePgsid(pgsid);
            } else {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logLevel(CGLog.LogLevel.d)
                        .logs("bindSocialSuccess, updatePgsid: false")
                        .build()
                );
            }
        }else {
            // platform_ids 格式为 "平台:id"
            JSONArray ids = result.getJSONArray("platform_ids");
            for (int i = 0; i < ids.length(); i++) {
                // Empty entries are skipped, so they add neither a type nor a binding object.
                String tmpid = ids.optString(i);
                if (!TextUtils.isEmpty(tmpid)) {
                    // Splits at each colon and uses the first two parts. For example, `fb:998`
                    // adds type `fb` and the binding `{"fb":{"social_id":"998","nick_name":""}}`,
                    // matching the `social_detail` shape. `a:b:c` keeps only `b` as the id.
                    String[] data = tmpid.split(":");
                    type.add(data[0]);
                    JSONObject socialDetail = new JSONObject();
                    socialDetail.put("social_id", data[1]);
                    socialDetail.put("nick_name", "");
                    JSONObject imInfo = new JSONObject();
                    imInfo.put(data[0], socialDetail);
                    bindingData.put(imInfo);
                }
            }
        }

        // An email counts as a bound channel only if it is non-empty and passes
        // `LibStringUtil.isEmail`. Any non-empty mobile counts.
        if (result.has("email")) {
            String email = result.getString("email");
            if (!TextUtils.isEmpty(email) && LibStringUtil.isEmail(email))
                type.add("email");
        }
        if (result.has("mobile")) {
            String mobile = result.getString("mobile");
            if (!TextUtils.isEmpty(mobile))
                type.add("mobile");
        }
        // 未绑定cgid时清除本地存储的cgid信息
        if (!type.contains("cgid")) {
            // Runs on both response shapes, so the local cgid info is dropped whenever no channel
            // named `cgid` is listed.
            CGIdHelper.getInstance().clearLocalCGidInfo();
        }
        // The old list is cleared first. With no channels found, the list stays empty instead of
        // being set to an empty list.
        CGDataControl.getSocialBindList().clear();
        if (!type.isEmpty())
            CGDataControl.setSocialBindList(type);

        //保存隐私合规信息
        saveMinorPrivacyInfo(result);
        // The returned array is either the server's `social_detail` array or the one built from
        // `platform_ids`.
        return bindingData;
    }

    /**
     * Asks the social layer for the current Google profile. The player data is applied only if the
     * returned `uid` equals the id from account info and a `player_id` is present. A missing name
     * or email is passed as an empty string.
     */
    private void updatePgsid(final String googleid) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                .logLevel(CGLog.LogLevel.d)
                .logs("updatePgsid googleid" + googleid)
                .build()
        );

        // The social type is lowercased with the default locale, like the other social calls in
        // this class.
        CGDataControl.socialUserUpdate(CGAccountType.Google.getSocialType().toLowerCase(Locale.getDefault()), new CGCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (googleid.equals(result.getString("uid")) && result.has("player_id")) {
                        cgSessionContainer.updateGooglePGS(
                                result.getString("player_id")
                                , result.has("name") ? result.getString("name") : ""
                                , result.has("email") ? result.getString("email") : "");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logLevel(CGLog.LogLevel.e)
                            .logs("updatePgsid exception:" + ex.getLocalizedMessage())
                            .build()
                    );
                }
            }

            @Override
            public void onError(CGError error) {
                // Failures are only logged. The session keeps its previous player data and nobody
                // is called back.
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logLevel(CGLog.LogLevel.e)
                        .logs("updatePgsid onError:" + error.toJsonString())
                        .build()
                );
            }
        });
    }

    @Override
    public void login(CGAccountType accountType, Map<String, String> params) {
        // Install not completed
        if (!CGAccount.getInstance().isModuleInitialized()) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                    .logType(CGLog.LogType.rum)
                    .errorCode(CGError.SdkNotInstall.getErrCode())
                    .subModule(CGBaseLogBean.GLOBAL_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("login")
                    .eTag("social-login")
                    .logs("[caltanix] sdk not install completely")
                    .build()
            );
            cgAccount.onDelegateLoginError(CGError.SdkNotInstall);
            return;
        }
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.w)
                .methodName("login")
                .eTag("login-start-global")
                .logs("login-start：" + accountType)
                .build()
        );
        if (isUserLoggedIn()) {
            // An active session is reopened, and `accountType` and `params` are ignored on this
            // path.
            cgSessionContainer.open();
        } else {
            // Account type is null
            if (accountType == null) {
                cgAccount.onLoginError(CGError.UnknownAccountType);
                return;
            }

            // no network
            if (!SystemUtil.isNetworkConnected()) {
                cgAccount.onLoginError(CGError.FailedToConnectToAccountServer);
                return;
            }

            // Cgid is the one social type whose user data comes from the caller's `params`. Every
            // other social type gets its data from `loginSocial`.
            if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
                // cgid 登录参数由调用方传入
                if (accountType.equals(CGAccountType.Cgid)) {
                    // The caller's map becomes the social user JSON, so it must hold `uid` and
                    // `access_token`. A missing key, or a null map, throws inside this try and
                    // ends in `ErrorUnspecific`.
                    try {
                        JSONObject object = new JSONObject();
                        for (String key : params.keySet()) {
                            object.put(key, params.get(key));
                        }
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("login")
                                .eTag("account-login-callback")
                                .eventParams(accountType.getSocialType())
                                .currentState("success")
                                .logs(LogUtil.getJsonFormate(object.toString(), "Social Login Success user.toJson = "))
                                .build()
                        );
                        // `getLoginSocialMap` turns the JSON into a login request with
                        // `platform_id` set to platform and uid. For example, platform `cgid` with
                        // uid `7` gives `cgid:7`.
                        Map<String, String> param = getLoginSocialMap(accountType, object);
                        cgSessionContainer.authenticate(accountType, param);
                        object.put("social_type", accountType.getSocialType().toLowerCase(Locale.getDefault()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                .logType(CGLog.LogType.rum)
                                .subModule(CGBaseLogBean.GLOBAL_MODULE)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("login")
                                .eTag("account-login-callback")
                                .eventParams(accountType.getSocialType())
                                .errorCode(CGError.ErrorUnspecific.getErrCode())
                                .logs("Social Login error ： " + e.getMessage())
                                .build()
                        );
                        cgAccount.onLoginError(CGError.ErrorUnspecific);
                    }
                } else {
                    loginSocial(accountType);
                }
            } else {
                // For non-social types the caller's map is changed in place: `method` becomes the
                // type's API name and `require_bound_info` is set to true. A null map is replaced
                // by a new one.
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put("method", accountType.getApi());
                params.put("require_bound_info", "true");
                if (CGAccountType.Group.Express.equals(accountType.getGroup())) {
                    // the guest account of this device (md5 of its Android id), renewed by createNewExpressAccount
                    params.put("guid", LocalStorageUtils.retrieve(ContextConstantUtils.getCurrentActivity(), "guid", DeviceUtils.md5(DeviceUtils.getAndroidId(ContextConstantUtils.getCurrentActivity()))));
                }
                // Non-social logins go straight to the container. Their outcome is reported
                // through the container, not by this method.
                cgSessionContainer.authenticate(accountType, params);
            }
        }
    }

    /**
     * login with a social media
     * @param accountType 账号渠道类型
     */
    private void loginSocial(final CGAccountType accountType) {
        // Starts the provider login. The no-argument `toLowerCase` also uses the default locale.
        // On success the provider data becomes a login map for `authenticate`, and any failure
        // while building it reports `ErrorUnspecific`.
        CGDataControl.loginSocial(accountType.getSocialType().toLowerCase(), new CGCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("login")
                        .eTag("account-login-callback")
                        .eventParams(accountType.getSocialType())
                        .currentState("success")
                        .logs(LogUtil.getJsonFormate(user.toString(), "Social Login Success user.toJson = "))
                        .build()
                );
                try {
                    Map<String, String> params = getLoginSocialMap(accountType, user);
                    cgSessionContainer.authenticate(accountType, params);
                    user.put("social_type", accountType.getSocialType().toLowerCase(Locale.getDefault()));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.m)
                            .methodName("login")
                            .eTag("account-login-callback")
                            .eventParams(accountType.getSocialType())
                            .errorCode(CGError.ErrorUnspecific.getErrCode())
                            .logs("Social Login error ： " + e.getMessage())
                            .build()
                    );
                    cgAccount.onLoginError(CGError.ErrorUnspecific);
                }
            }

            @Override
            public void onError(CGError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .methodName("login")
                        .eTag("account-login-callback")
                        .eventParams(accountType.getSocialType())
                        .errorCode(error.getErrCode())
                        .logs(LogUtil.getJsonFormate(error.toJsonString(), "Social Login error ： "))
                        .build()
                );
                // Provider errors are passed on unchanged.
                cgAccount.onLoginError(error);
            }
        });
    }

    /**
     * @param accountType 账号渠道类型
     * @param callbackLogin 是否回调登录
     */
    private void bindSocial(final CGAccountType accountType, final boolean callbackLogin) {
        // Same provider step as `loginSocial`, but it builds a bind map that carries the current
        // `fpid`. `callbackLogin` picks the error channel: true reports
        // `FailedToParseAccountResponse` to `onLoginError`, false reports
        // `FailedToBindWithSocialID` to `onBindAccountError`.
        CGDataControl.loginSocial(accountType.getSocialType().toLowerCase(Locale.getDefault()), new CGCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("bind")
                        .eTag("account-bind-callback")
                        .eventParams(accountType.getSocialType())
                        .currentState("success")
                        .logs(LogUtil.getJsonFormate(user.toString(), "Social Login Success user.toJson = "))
                        .build()
                );
                try {
                    Map<String, String> param = getBindSocialMap(accountType, user);
                    cgSessionContainer.authenticate(accountType, param);
                    user.put("social_type", accountType.getSocialType().toLowerCase(Locale.getDefault()));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logType(CGLog.LogType.rum)
                            .subModule(CGBaseLogBean.GLOBAL_MODULE)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("bind")
                            .eTag("account-bind-callback")
                            .eventParams(accountType.getSocialType())
                            .errorCode(CGError.FailedToBindWithSocialID.getErrCode())
                            .logs(LogUtil.getJsonFormate(CGError.FailedToBindWithSocialID.toJsonString(), "fail to bind because of json exception "))
                            .build()
                    );
                    if (callbackLogin) {
                        cgAccount.onLoginError(CGError.FailedToParseAccountResponse);
                    } else {
                        cgAccount.onBindAccountError(CGError.FailedToBindWithSocialID);
                    }
                }
            }

            @Override
            public void onError(CGError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logType(CGLog.LogType.rum)
                        .subModule(CGBaseLogBean.GLOBAL_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("bind")
                        .eTag("account-bind-callback")
                        .eventParams(accountType.getSocialType())
                        .errorCode(error.getErrCode())
                        .logs(LogUtil.getJsonFormate(CGError.FailedToBindWithSocialID.toJsonString(), "fail to bind because of error "))
                        .build()
                );
                // The provider's own error is logged but not forwarded. The fixed error for the
                // chosen channel is sent instead.
                if (callbackLogin) {
                    cgAccount.onLoginError(CGError.FailedToParseAccountResponse);
                } else {
                    cgAccount.onBindAccountError(CGError.FailedToBindWithSocialID);
                }
            }
        });
    }

    /**
     * 组装社交平台登录/绑定的基础参数
     *
     * @param type 账号渠道类型
     * @param user 社交平台返回的用户信息
     * @throws JSONException Social return data exception
     */
    private Map<String, String> getBaseParamsMap(CGAccountType type, JSONObject user) throws JSONException {
        // `uid` and `access_token` are required, and their absence throws `JSONException` to the
        // caller. `player_id`, `auth_code`, `access_token_secret`, `email` and `name` are copied
        // only when present.
        String platformId;
        String email;
        Map<String, String> param = new HashMap<>();
        param.put("method", type.getApi());
        // For example, platform `fb` and uid `42` give `platform_id` `fb:42`. `socialReLogin`
        // builds the same string to compare accounts.
        platformId = String.format(Locale.getDefault(), "%s:%s", type.getSocialPlatform(), user.getString("uid"));
        param.put("platform_id", platformId);
        param.put("os", "android");
        param.put("access_token", user.getString("access_token"));
        if (user.has("player_id")) {
            param.put("player_id", user.getString("player_id"));
        }
        if (user.has("auth_code")) {
            param.put("auth_code", user.getString("auth_code"));
        }
        if (user.has("access_token_secret")) {
            param.put("access_token_secret", user.getString("access_token_secret"));
        }
        if (user.has("email")) {
            email = user.getString("email");
            param.put("platform_email", email);
        }

        if (user.has("name")) {
            String name = user.getString("name");
            param.put("platform_name", name);
        }

        param.put("require_bound_info", "true");
        String sessionKey;
        String sutKey = getSession().getSessionKey();
        // A null or empty session key is sent as an empty string, so the `session_key` key is
        // always present.
        sessionKey = TextUtils.isEmpty(sutKey) ? "" : sutKey;
        param.put("session_key", sessionKey);
        return param;
    }

    /**
     * @param id 账号渠道类型
     * @param user 社交平台返回的用户信息
     * @return 登录参数
     * @throws JSONException Social return data exception
     */
    private Map<String, String> getLoginSocialMap(CGAccountType id, JSONObject user) throws JSONException {
        // Login requests always name the social platform. Bind requests name it only when there is
        // no `fpid`.
        Map<String, String> param = getBaseParamsMap(id, user);
        param.put("social_type", id.getSocialPlatform());
        return param;
    }


    /**
     * bind的时候带上当前fpid
     *
     * @param id 账号渠道类型
     * @param user 社交平台返回的用户信息
     * @return 绑定参数
     * @throws JSONException js数据异常
     */
    private Map<String, String> getBindSocialMap(CGAccountType id, JSONObject user) throws JSONException {
        // A bind map holds exactly one of `fpid` and `social_type`. With a session fpid of `123`
        // it sends `fpid=123`. With an empty fpid it falls back to `social_type`, which makes the
        // request look like a login.
        Map<String, String> param = getBaseParamsMap(id, user);
        if (getSession() != null) {
            String fpid = getSession().getFpid();
            if (!TextUtils.isEmpty(fpid)) {
                param.put("fpid", fpid);
            } else {
                param.put("social_type", id.getSocialPlatform());
            }

        }
        return param;
    }

    @Override
    public void getTokenMobile(MobileLoginBean mobileLoginBean, String type, TokenCallBack tokenCallBack) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "captchaValidation");
        param.put("mobile", mobileLoginBean.mobile);
        param.put("csc", mobileLoginBean.csc);
        param.put("code", mobileLoginBean.code);
        param.put("type", type);

        RequestHelper.request(param, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("captchaValidation")
                        .eTag("captchaValidation")
                        .eventParams("phoneNumber:" + mobileLoginBean.mobile)
                        .currentState("success")
                        .logs("captchaValidation success = " + response.toString())
                        .build()
                );
                if (null != tokenCallBack) {
                    try {
                        // On success the response must hold a `token` string. If it is missing,
                        // the callback gets `FailedToParseAccountResponse`.
                        String token = response.getString("token");
                        tokenCallBack.onTokenCallBackSuccess(token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tokenCallBack.onTokenCallBackError(CGError.FailedToParseAccountResponse);
                    }
                }
            }

            @Override
            public void onError(CGError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("captchaValidation")
                        .eTag("captchaValidation")
                        .eventParams("phoneNumber:" + mobileLoginBean.mobile)
                        .logs("sendSmsCode error = " + error.toString())
                        .build()
                );
                if (null != tokenCallBack)
                    tokenCallBack.onTokenCallBackError(error);
            }
        });
    }

    @Override
    public void bind(CGAccountType accountType, Map<String, String> params) {
        if (!isUserLoggedIn()) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("User is not logged in.")
                    .build()
            );
            return;
        }
        if (accountType == null) {
            cgAccount.onBindAccountError(CGError.UnknownAccountType);
            return;
        } else {
            if (accountType.equals(CGAccountType.Express)) {
                cgAccount.onBindAccountError(CGError.ErrorUnspecific);
                return;
            }
        }

        if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
            bindSocial(accountType, false);
        } else {
            if (null == params) {
                params = new HashMap<>();
            }
            // Overwrites any `method` or `fpid` the caller set.
            params.put("method", "signup");
            params.put("fpid", getSession().getFpid());
            cgSessionContainer.authenticate(accountType, params);
        }
    }

    @Override
    public void bindPGS() {
        if (!isUserLoggedIn()) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("User is not logged in.")
                    .build()
            );
            cgAccount.onLoginError(CGError.UserNotLoggedIn);
            return;
        }
        bindSocial(CGAccountType.Googlepgs, true);
    }

    @Override
    public void tryBindElseLogin(final CGAccountType accountType) {
        if (!isUserLoggedIn() || accountType == null || accountType.equals(CGAccountType.Express)) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("tryBindElseLogin")
                    .eTag("account-bindOrLogin-callback")
                    .logs("User is not logged in or wrong account type")
                    .build()
            );
            cgAccount.onBindOrLoginErrorsByDelegate(CGError.FailedToBindWithSocialID);
            return;
        }

        if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
            Bundle bundle = new Bundle();
            bundle.putString("social_type", accountType.getSocialType());
            // Logs out of the provider by name, through `callApi`, before `tryBindElseLoginSocial`
            // asks it for a login.
            CGDataControl.callApi("Social.logout", new Class[]{Bundle.class}, new Object[]{bundle});
            tryBindElseLoginSocial(accountType);
        }
    }

    @Override
    public void tryBindElseLoginCgid(final CGAccountType accountType, String uid, String accessToken) {
        try {
            JSONObject temp = new JSONObject();
            temp.put("uid", uid);
            temp.put("access_token", accessToken);

            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("tryBindElseLogin")
                    .eTag("account-bindOrLogin-callback")
                    .eventParams(accountType.getSocialType())
                    .currentState("success")
                    .logs(LogUtil.getJsonFormate(temp.toString(), "Social Login Success user info = "))
                    .build()
            );
            final Map<String, String> loginParams = getBindSocialMap(accountType, temp);
            loginParams.put("require_bound_info", "true");
            temp.put("social_type", accountType.getSocialType().toLowerCase(Locale.getDefault()));
            // The `tryBind` callback decides the next step. The last argument is false here, while
            // `requestBackendTryLogin` passes true.
            cgSessionContainer.authenticate(accountType, loginParams, new CGAccount.tryBind() {
                @Override
                public void tryBindSuccess(CGLoginSession session) {
                    // A successful bind reports `true` to the delegate, then refreshes social
                    // profile and bind info, and only then reports the cgid switch.
                    VerificationUtils.FunctionSendToPc("result", "onBindOrLoginSuccess:" + session.toJsonString(), 1);
                    cgAccount.onBindOrLoginSuccessByDelegate(true, session);

                    checkSocialInfo(session);
                    //通知cgid切换成功
                    cgidSwitchType(accountType);
                }

                @Override
                public void tryBindError(CGError error) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logLevel(CGLog.LogLevel.d)
                            .logs("tryBindError")
                            .build()
                    );

                    // Removing `fpid` drops the current account's id from the map that `tryLogin`
                    // sends, and the social user data is kept in `mSocialUserProfile` first.
                    loginParams.remove("fpid");
                    mSocialUserProfile = temp;
                    tryLogin(accountType, loginParams);
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("JSONException:" + e.getMessage())
                    .build()
            );
            // If building the request failed while the current session belongs to the Platform
            // group, the current session is reported as a login success instead of an error.
            if (CGAccountType.Platform.getGroup().equals(getAccountTypeGroup(getSession()))) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("tryBindElseLogin")
                        .eTag("account-bindOrLogin-callback")
                        .eventParams(accountType.getSocialType())
                        .currentState("success")
                        .logs("Social Login Success account type group = " + getSession().getAccountType().getGroup())
                        .build()
                );
                VerificationUtils.FunctionSendToPc("result", "onLoginSuccess:" + getSession().toJsonString(), 1);
                cgAccount.onLoginSuccessByDelegate(getSession());
            } else {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("tryBindElseLogin")
                        .eTag("account-bindOrLogin-callback")
                        .eventParams(accountType.getSocialType())
                        .errorCode(CGError.FailedToBindWithSocialID.getErrCode())
                        .logs("Social Login faile because of json exception info")
                        .build()
                );
                VerificationUtils.FunctionSendToPc("result", "onBindOrLoginError:" + CGError.FailedToBindWithSocialID.toJsonString(), 0);
                cgAccount.onBindOrLoginErrorsByDelegate(CGError.FailedToBindWithSocialID);
                //通知cgid切换失败
                cgidSwitchTypeWithError(accountType, CGError.FailedToBindWithSocialID);
            }
        }
    }

    /**
     * 通知cgid切换结果（成功）
     * @param type 账号渠道类型
     */
    private void cgidSwitchType(final CGAccountType type) {
        // Only cgid logins send a switch result: `1` on success, with no error.
        if (CGAccountType.Cgid.equals(type)) {
            //Notify that cgid was successfully switched
            CGIdHelper.getInstance().sendMessageSwitchResult("1", null);
        }
    }

    private void cgidSwitchTypeWithError(final CGAccountType type, CGError error) {
        // Counterpart of `cgidSwitchType`: sends `0` with the error, again only for cgid.
        if (CGAccountType.Cgid.equals(type)) {
            CGIdHelper.getInstance().sendMessageSwitchResult("0", error);
        }
    }

    private void tryBindElseLoginSocial(final CGAccountType accountType) {
        // Provider-based bind-or-login: bind first, fall back to `tryLogin` on rejection. Unlike
        // the cgid version, it sends no switch results.
        CGDataControl.loginSocial(accountType.getSocialType().toLowerCase(Locale.getDefault()), new CGCallback() {
            @Override
            public void onSuccess(final JSONObject temp) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("tryBindElseLogin")
                        .eTag("account-bindOrLogin-callback")
                        .eventParams(accountType.getSocialType())
                        .currentState("success")
                        .logs(LogUtil.getJsonFormate(temp.toString(), "Social Login Success user info = "))
                        .build()
                );
                try {
                    final Map<String, String> loginParams = getBindSocialMap(accountType, temp);
                    loginParams.put("require_bound_info", "true");
                    temp.put("social_type", accountType.getSocialType().toLowerCase(Locale.getDefault()));
                    cgSessionContainer.authenticate(accountType, loginParams, new CGAccount.tryBind() {
                        @Override
                        public void tryBindSuccess(CGLoginSession session) {
                            VerificationUtils.FunctionSendToPc("result", "onBindOrLoginSuccess:" + session.toJsonString(), 1);
                            cgAccount.onBindOrLoginSuccessByDelegate(true, session);
                            checkSocialInfo(session);
                        }

                        @Override
                        public void tryBindError(CGError error) {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                    .logLevel(CGLog.LogLevel.d)
                                    .logs("tryBindError")
                                    .build()
                            );
                            loginParams.remove("fpid");
                            mSocialUserProfile = temp;
                            tryLogin(accountType, loginParams);
                        }
                    }, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logLevel(CGLog.LogLevel.d)
                            .logs("JSONException:" + e.getMessage())
                            .build()
                    );
                    if (CGAccountType.Platform.getGroup().equals(getAccountTypeGroup(getSession()))) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("tryBindElseLogin")
                                .eTag("account-bindOrLogin-callback")
                                .eventParams(accountType.getSocialType())
                                .currentState("success")
                                .logs("Social Login Success account type group = " + getSession().getAccountType().getGroup())
                                .build()
                        );
                        VerificationUtils.FunctionSendToPc("result", "onLoginSuccess:" + getSession().toJsonString(), 1);
                        cgAccount.onLoginSuccessByDelegate(getSession());
                    } else {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .subModule(CGBaseLogBean.GLOBAL_MODULE)
                                .methodName("tryBindElseLogin")
                                .eTag("account-bindOrLogin-callback")
                                .eventParams(accountType.getSocialType())
                                .errorCode(CGError.FailedToBindWithSocialID.getErrCode())
                                .logs("Social Login faile because of json exception info")
                                .build()
                        );
                        VerificationUtils.FunctionSendToPc("result", "onBindOrLoginError:" + CGError.FailedToBindWithSocialID.toJsonString(), 0);
                        cgAccount.onBindOrLoginErrorsByDelegate(CGError.FailedToBindWithSocialID);
                    }
                }

            }

            @Override
            public void onError(CGError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logLevel(CGLog.LogLevel.d)
                        .logs("onError:" + error.toJsonString())
                        .build()
                );
                // A provider failure while on a Platform-group session is reported as a login
                // success for the current session. Any other session gets the provider's error.
                if (CGAccountType.Platform.getGroup().equals(getAccountTypeGroup(getSession()))) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logLevel(CGLog.LogLevel.d)
                            .logs(getSession().getAccountType() + " in")
                            .build()
                    );
                    VerificationUtils.FunctionSendToPc("result", "onLoginSuccess:" + getSession().toJsonString(), 1);
                    cgAccount.onLoginSuccessByDelegate(getSession());
                } else {
                    VerificationUtils.FunctionSendToPc("result", "onBindOrLoginError:" + error.toJsonString(), 0);
                    cgAccount.onBindOrLoginErrorsByDelegate(error);
                }
            }
        });
    }

    @Override
    public void tryLogin(final CGAccountType accountType, final Map<String, String> params) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                .logLevel(CGLog.LogLevel.d)
                .logs("tryLogin")
                .build()
        );
        if (accountType.equals(CGAccountType.Googlepgs)) {
            CGDataControl.loginSocial(accountType.getSocialType().toLowerCase(Locale.getDefault()), new CGCallback() {
                @Override
                public void onSuccess(JSONObject temp) {
                    try {
                        // Uses a login map, not a bind map, so no `fpid` is sent and `social_type`
                        // is always included.
                        Map<String, String> loginParams = getLoginSocialMap(accountType, temp);
                        loginParams.put("require_bound_info", "true");
                        requestBackendTryLogin(accountType, loginParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                .logLevel(CGLog.LogLevel.d)
                                .logs("JSONException:" + e.getMessage())
                                .build()
                        );
                        if (CGAccountType.Platform.getGroup().equals(getAccountTypeGroup(getSession()))) {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("tryBindElseLogin")
                                    .eTag("account-bindOrLogin-callback")
                                    .eventParams(accountType.getSocialType())
                                    .currentState("success")
                                    .logs("Social Login Success account type group = " + getSession().getAccountType().getGroup())
                                    .build()
                            );
                            VerificationUtils.FunctionSendToPc("result", "onLoginSuccess:" + getSession().toJsonString(), 1);
                            cgAccount.onLoginSuccessByDelegate(getSession());
                        } else {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .subModule(CGBaseLogBean.GLOBAL_MODULE)
                                    .methodName("tryBindElseLogin")
                                    .eTag("account-bindOrLogin-callback")
                                    .eventParams(accountType.getSocialType())
                                    .errorCode(CGError.FailedToBindWithSocialID.getErrCode())
                                    .logs("Social Login faile because of json exception info")
                                    .build()
                            );
                            VerificationUtils.FunctionSendToPc("result", "onBindOrLoginError:" + CGError.FailedToBindWithSocialID.toJsonString(), 0);
                            cgAccount.onBindOrLoginErrorsByDelegate(CGError.FailedToBindWithSocialID);
                        }
                    }
                }

                @Override
                public void onError(CGError error) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logLevel(CGLog.LogLevel.d)
                            .logs("onError:" + error.toJsonString())
                            .build()
                    );
                    // Same fallback as the other bind-or-login paths: a Platform-group session
                    // turns the failure into a login success for the current session.
                    if (CGAccountType.Platform.getGroup().equals(getAccountTypeGroup(getSession()))) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                .logLevel(CGLog.LogLevel.d)
                                .logs(getSession().getAccountType() + " in")
                                .build()
                        );
                        VerificationUtils.FunctionSendToPc("result", "onLoginSuccess:" + getSession().toJsonString(), 1);
                        cgAccount.onLoginSuccessByDelegate(getSession());
                    } else {
                        VerificationUtils.FunctionSendToPc("result", "onBindOrLoginError:" + error.toJsonString(), 0);
                        cgAccount.onBindOrLoginErrorsByDelegate(error);
                    }
                }
            });
        } else {
            requestBackendTryLogin(accountType, params);
        }

    }

    /**
     * 游戏方自动登录请求
     * @param accountType 账号渠道类型
     * @param loginParams 参数
     */
    private void requestBackendTryLogin(final CGAccountType accountType, Map<String, String> loginParams) {
        // Passes true as the last `authenticate` argument, unlike the bind attempts. A success
        // logs the login, refreshes bind info, notifies the delegate with `false`, sends the cgid
        // switch result and refreshes the social profile.
        cgSessionContainer.authenticate(accountType, loginParams, new CGAccount.tryBind() {
            @Override
            public void tryBindSuccess(CGLoginSession session) {
                //log user login
                CGDataControl.logUserLogin(session.getFpid());
                //更新绑定信息
                bindSocialInfo(false);
                VerificationUtils.FunctionSendToPc("result", "onBindOrLoginSuccess:" + session.toJsonString(), 1);
                cgAccount.onBindOrLoginSuccessByDelegate(false, session);
                //通知cgid切换成功
                cgidSwitchType(accountType);
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logLevel(CGLog.LogLevel.d)
                        .logs("tryLogin tryBindSuccess:" + session.toJsonString())
                        .build()
                );
                checkSocialInfo(session);
            }

            @Override
            public void tryBindError(CGError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                        .logLevel(CGLog.LogLevel.d)
                        .logs("tryLogin tryBindError")
                        .build()
                );
                //当前为Platform类型账号时，按当前账号登录成功回调
                if (CGAccountType.Platform.getGroup().equals(getAccountTypeGroup(getSession()))) {
                    VerificationUtils.FunctionSendToPc("result", "onLoginSuccess:" + getSession().toJsonString(), 1);
                    cgAccount.onLoginSuccessByDelegate(getSession());
                } else {
                    // The verification message carries the session JSON, while the delegate gets
                    // the error.
                    VerificationUtils.FunctionSendToPc("result", "onBindOrLoginError:" + getSession().toJsonString(), 0);
                    cgAccount.onBindOrLoginErrorsByDelegate(error);
                    //通知cgid切换失败
                    cgidSwitchTypeWithError(accountType, error);
                }
            }
        }, true);
    }

    private CGAccountType.Group getAccountTypeGroup(CGLoginSession session) {
        // Returns null when there is no session or no account type. Callers compare as
        // `constant.equals(result)`, so null just counts as "not that group", because
        // `Group.Social.equals(null)` is false.
        CGAccountType type;
        if (session != null && null != (type = session.getAccountType())) {
            return type.getGroup();
        }
        return null;
    }

    /**
     * 登录后更新社交账号信息，再刷新绑定信息
     * @param session 当前会话
     **/
    private void checkSocialInfo(CGLoginSession session) {
        // Non-social sessions skip the profile step and refresh bind info at once. The account
        // type is then read from the singleton, not the parameter. A missing social type returns
        // with no refresh at all.
        if (!CGAccountType.Group.Social.equals(getAccountTypeGroup(session))) {
            //非社交平台账号
            bindSocialInfo(false);
            return;
        }
        final CGAccountType accountType = getSession().getAccountType();
        if (accountType == null || accountType.getSocialType() == null) {
            return;
        }
        final String finalSocialType = accountType.getSocialType().toLowerCase(Locale.getDefault());
        // The profile is updated only on success, but bind info is refreshed on both outcomes, so
        // a provider error does not stop the account-info refresh.
        CGDataControl.socialUserUpdate(finalSocialType, new CGCallback() {

            @Override
            public void onSuccess(JSONObject profile) {
                try {
                    // The profile must carry `social_type` before it reaches the container. A
                    // failure to add it is ignored and the profile is passed on anyway.
                    profile.put("social_type", finalSocialType);
                } catch (JSONException ignored) {
                }
                cgSessionContainer.socialUserInfoUpdate(profile);
                bindSocialInfo(false);
            }

            @Override
            public void onError(CGError error) {
                bindSocialInfo(false);
            }
        });
    }

    @Override
    public void bindOrLoginWithConfirm(final CGAccountType accountType) {
        if (accountType == null) {
            cgAccount.onBindOrLoginErrorsByDelegate(CGError.FailedToBindWithSocialID);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("occur an error!account type is null!")
                    .build()
            );
            return;
        }
        if (!isUserLoggedIn() || accountType.equals(CGAccountType.Express)) {
            cgAccount.onBindOrLoginErrorsByDelegate(CGError.FailedToBindWithSocialID);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("tryBindElseLogin")
                    .eTag("account-bindOrLogin-callback")
                    .eventParams(accountType.getSocialType())
                    .logs("User is not logged in or wrong account type")
                    .build()
            );
            return;
        }

        if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
            Bundle bundle = new Bundle();
            bundle.putString("social_type", accountType.getSocialType());
            CGDataControl.callApi("Social.logout", new Class[]{Bundle.class}, new Object[]{bundle});
            CGDataControl.loginSocial(accountType.getSocialType().toLowerCase(Locale.getDefault()), new CGCallback() {
                @Override
                public void onSuccess(final JSONObject temp) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("tryBindElseLogin")
                            .eTag("account-bindOrLogin-callback")
                            .eventParams(accountType.getSocialType())
                            .currentState("success")
                            .logs("Social Login Success user info = " + temp.toString())
                            .build()
                    );
                    try {
                        // No `require_bound_info` is added here, since `getBaseParamsMap` already
                        // sets it to true.
                        final Map<String, String> loginParams = getBindSocialMap(accountType, temp);
                        temp.put("social_type", accountType.getSocialType().toLowerCase(Locale.getDefault()));
                        cgSessionContainer.authenticate(accountType, loginParams, new CGAccount.tryBind() {
                            @Override
                            public void tryBindSuccess(CGLoginSession session) {
                                VerificationUtils.FunctionSendToPc("result", "onBindOrLoginSuccess:" + session.toJsonString(), 1);
                                cgAccount.onBindOrLoginSuccessByDelegate(true, session);
                                checkSocialInfo(session);
                            }

                            @Override
                            public void tryBindError(CGError error) {
                                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs("tryBindError, error:" + error.toJsonString())
                                        .build()
                                );
                                // For error code 1109 the confirmation gets an empty `fpid`. For
                                // any other code it gets the current account's fpid from the bind
                                // map, or null when the map had none.
                                if (1109 == error.getErrCode()) {
                                    loginParams.put("fpid", "");
                                }
                                // Saved under `login_params` with the account type object as
                                // `login_type` next to the string parameters, so a later
                                // confirmation can rebuild the request.
                                HashMap<String, Object> loginMap = new HashMap<>();
                                loginMap.put("login_type", accountType);
                                loginMap.putAll(loginParams);
                                LocalStorageUtils.writeObject(ContextConstantUtils.getCurrentActivity(), "login_params", loginMap);
                                VerificationUtils.FunctionSendToPc("result", "onBindOrLoginWithConfirm:" + loginParams.get("fpid"), 1);
                                mSocialUserProfile = temp;
                                cgAccount.onBindOrLoginWithConfirmBYDelegate(loginParams.get("fpid"));
                            }
                        }, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                .logLevel(CGLog.LogLevel.d)
                                .logs("JSONException:" + e.getMessage())
                                .build()
                        );
                        if (CGAccountType.Platform.getGroup().equals(getAccountTypeGroup(getSession()))) {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("tryBindElseLogin")
                                    .eTag("account-bindOrLogin-callback")
                                    .eventParams(accountType.getSocialType())
                                    .currentState("success")
                                    .logs("Social Login Success account type group = " + getSession().getAccountType().getGroup())
                                    .build()
                            );
                            VerificationUtils.FunctionSendToPc("result", "onLoginSuccess:" + getSession().toJsonString(), 1);
                            cgAccount.onLoginSuccessByDelegate(getSession());
                        } else {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("tryBindElseLogin")
                                    .eTag("account-bindOrLogin-callback")
                                    .eventParams(accountType.getSocialType())
                                    .errorCode(CGError.FailedToBindWithSocialID.getErrCode())
                                    .logs("Social Login faile because of json exception info")
                                    .build()
                            );
                            VerificationUtils.FunctionSendToPc("result", "onBindOrLoginError:" + CGError.FailedToBindWithSocialID.toJsonString(), 0);
                            cgAccount.onBindOrLoginErrorsByDelegate(CGError.FailedToBindWithSocialID);
                        }
                    }

                }

                @Override
                public void onError(CGError error) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                            .logLevel(CGLog.LogLevel.d)
                            .logs("onError:" + error.toJsonString())
                            .build()
                    );
                    if (CGAccountType.Platform.getGroup().equals(getAccountTypeGroup(getSession()))) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "account")
                                .logLevel(CGLog.LogLevel.d)
                                .logs(getSession().getAccountType() + " in")
                                .build()
                        );
                        VerificationUtils.FunctionSendToPc("result", "onLoginSuccess:" + getSession().toJsonString(), 1);
                        cgAccount.onLoginSuccessByDelegate(getSession());
                    } else {
                        VerificationUtils.FunctionSendToPc("result", "onBindOrLoginError:" + error.toJsonString(), 0);
                        cgAccount.onBindOrLoginErrorsByDelegate(error);
                    }
                }
            });
        }
    }

    @Override
    public void socialReLogin() {

        // Re-runs the provider login for the session's own social type and returns silently when
        // the session has no type. Errors, and failures while building the request, report
        // `onOpenSession(false)`.
        final CGAccountType accountType = getSession().getAccountType();
        if (accountType == null)
            return;
        CGDataControl.loginSocial(accountType.getSocialType().toLowerCase(Locale.getDefault()), new CGCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                try {
                    String snsId = String.format(Locale.getDefault(), "%s:%s", accountType.getSocialPlatform(), user.getString("uid"));
                    String snsToken = user.getString("access_token");
                    // `snsName` stays null when the provider gives no name, so the null is stored
                    // in the session below.
                    String snsName = null;
                    if (user.has("name"))
                        snsName = user.getString("name");
                    // The same platform and uid as the session, for example `fb:42` both times,
                    // triggers a new authenticate with a bind map. A different account only
                    // updates the session's sns id, token and name, with no request and no
                    // callback.
                    if (snsId.equals(getSession().getSnsId())) {
                        // same social account as the current session: authenticate again
                        Map<String, String> params = getBindSocialMap(accountType, user);
                        cgSessionContainer.authenticate(accountType, params);
                    } else {
                        CGSessionBase session = getSession();
                        session.setSnsId(snsId);
                        session.setSnsAccessToken(snsToken);
                        session.setSnsName(snsName);
                    }
                    user.put("social_type", accountType.getSocialType().toLowerCase(Locale.getDefault()));
                } catch (Exception e) {
                    e.printStackTrace();
                    cgAccount.onOpenSession(false);
                }
            }

            @Override
            public void onError(CGError error) {
                cgAccount.onOpenSession(false);
            }
        });
    }

    @Override
    public void authenticate(CGAccountType accountType, Map<String, String> accountParams) {
        // Direct pass-through with no checks, so parameter rules are whatever the container
        // enforces.
        cgSessionContainer.authenticate(accountType, accountParams);
    }

    @Override
    public void checkSocialwithFpid(final String platformId, final CGCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform_id", platformId);
        params.put("method", "checkSocialBindInfo");
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("session_key", ContextConstantUtils.getSessionKey());
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(CGError error) {
                callback.onError(error);
            }
        });
    }
}
