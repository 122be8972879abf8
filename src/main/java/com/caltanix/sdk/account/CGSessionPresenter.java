/*
 * Runs the account session's network lifecycle: it opens a stored session, checks it against the
 * server, sends login and bind requests, fills the session from their responses, clears it on
 * deactivation, and forwards PGS player data to the server. All methods share the static
 * currentSession, which the asynchronous request callbacks rewrite. Outcomes go to
 * CGAccountGlobalPresenter, or to a tryBind callback in the four-argument authenticate. open() is
 * the entry for a stored session. It either reports that no session exists, reports the locally
 * stored active flag, or starts checkSessionToNet(), whose callback reports later. Responses are
 * logged through withoutCredentials so session keys and access tokens are not written to logs.
 */
package com.caltanix.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.cgid.CGIdHelper;
import com.caltanix.sdk.bi.CGSDKBiSession;
import com.caltanix.sdk.utils.LibStringUtil;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the CGSessionContainer hooks. Because the only session state is the static
 * currentSession, every instance of this presenter reads and writes the same login session.
 */
class CGSessionPresenter extends CGSessionContainer {
    /**
     * Taken once, when the class loads, from the CGLoginSession singleton. Most methods return
     * early when it is null; updateGooglePGS instead reads the fpid from
     * CGLoginSession.getInstance() directly.
     */
    private static CGLoginSession currentSession = CGLoginSession.getInstance();
    private static final String LOG_TAG = CGSessionPresenter.class.getSimpleName();

    // copy of the json without credentials, for logging
    private static String withoutCredentials(JSONObject json) {
        // The copy is built by reparsing the serialized text, so removing keys below leaves the
        // caller's object (and what later code reads from it) unchanged.
        JSONObject copy;
        try {
            copy = new JSONObject(json.toString());
        } catch (JSONException e) {
            // On a parse failure the log gets an empty string instead of the raw JSON, so
            // credentials are never printed in that case either.
            return "";
        }
        // Only top-level keys are removed; a credential nested inside another object would stay in
        // the copy.
        copy.remove("session_key");
        copy.remove("access_token");
        return copy.toString();
    }

    @Override
    protected void checkSessionToNet() {
        // Without a session singleton there is no key to check, so nothing is reported to the
        // presenter.
        if (null == currentSession) {
            return;
        }

        // The server validates the stored session key. The reply is judged by whether it returns
        // the same fpid as the one stored locally.
        Map<String, String> params = new HashMap<>();
        params.put("method", "check_session");
        params.put("session_key", currentSession.getSessionKey());
        // Captured before the asynchronous request, so the callback uses the account type that was
        // active when the check started.
        final CGAccountType accountType = currentSession.getAccountType();

        RequestHelper.request(params, true, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject respObj) {
                // The log holds the reply without session_key or access_token. The social type
                // becomes the event parameter when an account type is set.
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("checkSessionToNet")
                        .eTag("check_session")
                        .eventParams(null == accountType ? null : accountType.getSocialType())
                        .logs("session check：" + withoutCredentials(respObj))
                        .build()
                );

                try {
                    // A reply without fpid is treated the same as a mismatching fpid (see the else
                    // branch below): the user is logged out and the session cleared.
                    if (respObj.has("fpid")) {
                        String fpid = respObj.getString("fpid");
                        if (fpid.equals(currentSession.getFpid())) {
                            // A matching fpid is enough for non-social logins. Social logins must
                            // also still be signed in with the social module, which is asked
                            // through CGDataControl.callApi.
                            if (null != accountType && CGAccountType.Group.Social.equals(accountType.getGroup())) { // 若登录方式为社交类型
                                Bundle bundle = new Bundle();
                                bundle.putString("social_type", accountType.getSocialType());
                                Object returnVal = CGDataControl.callApi(
                                        "Social.isUserLoggedIn",
                                        new Class[]{Bundle.class},
                                        new Object[]{bundle}
                                );
                                // The social module's reply decides between Active (the session is
                                // reported as opened and active) and the logout path.
                                if (true == (boolean) returnVal) {
                                    currentSession.setState(CGSessionBase.State.Active);
                                    CGAccountGlobalPresenter.getInstance().onOpenSession(true);
                                } else {
                                    // sns is not valid: need to bind/login
                                    CGAccountGlobalPresenter.getInstance().logout();
                                    // The session data is kept and only the state drops to Opened,
                                    // unlike the fpid-mismatch branches, which clear the session.
                                    currentSession.setState(CGSessionBase.State.Opened);
                                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                            .logType(CGLog.LogType.rum)
                                            .logLevel(CGLog.LogLevel.d)
                                            .methodName("checkSessionToNet")
                                            .eTag("check_session")
                                            .eventParams(null == accountType ? null : accountType.getSocialType())
                                            .logs("Social session expired")
                                            .build()
                                    );
                                }
                            } else { // 若登录方式为非sns的其他类型
                                // Non-social account with a matching fpid: the session becomes
                                // Active and the game is told it is open and active.
                                currentSession.setState(CGSessionBase.State.Active);
                                CGAccountGlobalPresenter.getInstance().onOpenSession(true);
                            }
                        } else { // fpid not match, session invalid
                            // Logout runs before clear so the presenter still sees the old session
                            // while it handles the logout.
                            CGAccountGlobalPresenter.getInstance().logout();
                            currentSession.clear();
                        }
                    } else { // fpid not match, session invalid
                        CGAccountGlobalPresenter.getInstance().logout();
                        currentSession.clear();
                    }
                } catch (JSONException e) {
                    // An unreadable fpid field is handled like an invalid session: the user is
                    // logged out, the state is set to Opened and the stored fields are cleared.
                    e.printStackTrace();
                    CGAccountGlobalPresenter.getInstance().logout();
                    currentSession.setState(CGSessionBase.State.Opened);
                    currentSession.clear();
                }
            }

            @Override
            public void onError(CGError cgError) {
                // The server's error code is recorded so a failed check can be told apart from an
                // invalid session in the logs.
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("checkSessionToNet")
                        .eTag("check_session")
                        .errorCode(cgError.getErrCode())
                        .logs("session check error：" + cgError.toJsonString())
                        .build()
                );

                // A network or server error logs out (which reaches the game while the session
                // is still active), then leaves the session opened, not active.
                CGAccountGlobalPresenter.getInstance().logout();
                currentSession.setState(CGSessionBase.State.Opened);
            }
        });
    }

    @Override
    protected void toJsonString() {

    }

    @Override
    public void deActive() {
        if (null == currentSession) {
            return;
        }

        // The account type decides whether the social module must also be signed out before local
        // data is wiped.
        CGAccountType accountType = currentSession.getAccountType();

        // Social logins are signed out of the social module through the same CGDataControl.callApi
        // bridge used by the session check.
        if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
            // notify the social account system to logout if social-type login
            Bundle bundle = new Bundle();
            bundle.putString("social_type", accountType.getSocialType());
            CGDataControl.callApi(
                    "Social.logout",
                    new Class[]{Bundle.class},
                    new Object[]{bundle}
            );
        }

        // This is the key authenticate uses to store the PGS id for this fpid. For fpid "123" the
        // key is "123_pgs_id". It is built before clear() because clear() is expected to drop the
        // fpid.
        String gpsIdKey = String.format("%s_pgs_id", currentSession.getFpid());
        // clean current user(fpid) saved GPS-ID
        LocalStorageUtils.wipe(ContextConstantUtils.getActiveContext(), gpsIdKey);

        //clean GPS-ID cache
        LocalStorageUtils.wipe(ContextConstantUtils.getActiveContext(), "conflict_pgs_id");

        // The session is cleared last, after both stored PGS values and the social sign-out, which
        // all need the old session's fpid and account type.
        currentSession.clear();
    }

    @Override
    protected void open() {
        if (null == currentSession) {
            return;
        }

        // An expiry of zero or below means no session was stored. The game is told that the
        // session is opened but not active, and no request is sent.
        if (currentSession.getExpireOn() <= 0) {//session 不存在
            currentSession.setState(CGSessionBase.State.Opened);
            CGAccountGlobalPresenter.getInstance().onOpenSession(false);
            return;
        }

        // With server checking enabled, the result arrives later through the checkSessionToNet
        // callbacks. Otherwise the stored active flag is reported right away without any request.
        if (CGAccountGlobalPresenter.getInstance().isEnableCheckSession()) {
            checkSessionToNet();
        } else {
            CGAccountGlobalPresenter.getInstance().onOpenSession(currentSession.isActive());
        }
    }

    @Override
    protected void authenticate(final CGAccountType accountType, final Map<String, String> parameters) {
        if (null == currentSession) {
            return;
        }
        // 拼接数据字段
        try {
            // BI properties are fetched by reflection. Any exception is swallowed, so the login
            // request is still sent, only without bi_data.
            JsonObject biProperties = (JsonObject) ReflectionUtils.invokeStaticMethod(
                    "com.caltanix.sdk.bi.data.CGBiDataMsg",
                    "getBiProperties",
                    null
            );
            if (null != biProperties) {
                // The caller's map is modified, so the caller sees the added bi_data entry after
                // this call.
                parameters.put("bi_data", biProperties.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both values are read before the request. An already active session means this request is
        // a bind to the current account, not a fresh login, and the callbacks route results by
        // this flag.
        final boolean oldStateIsActive = currentSession.isActive();
        final String oldFpid = currentSession.getFpid();
        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject respObj) {
                // Both the request parameters and the reply are logged with session_key and
                // access_token removed.
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("authenticate")
                        .eTag("account-login-callback")
                        .eventParams(withoutCredentials(new JSONObject(parameters)))
                        .currentState("success")
                        .logs("[caltanix] login:" + withoutCredentials(respObj))
                        .build()
                );

                try {
                    // The conflict check runs only for a bind. A fresh login accepts whatever fpid
                    // the server returns.
                    if (oldStateIsActive && respObj.has("fpid")) {
                        String preFpid = oldFpid;
                        String curFpid = respObj.getString("fpid");
                        // A different fpid means the credential already belongs to another
                        // account. The social module is signed out, an error is reported, and the
                        // current session is left unchanged.
                        if (!preFpid.equals(curFpid)) {
                            if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
                                // notify the social account system to logout if social-type login
                                Bundle bundle = new Bundle();
                                bundle.putString("social_type", accountType.getSocialType());
                                CGDataControl.callApi(
                                        "Social.logout",
                                        new Class[]{Bundle.class},
                                        new Object[]{bundle}
                                );
                            }
                            // The error carries the requested platform_id and the fpid that owns
                            // it as JSON, for example {"platform_id":"p1","bound_id":"987"}.
                            JSONObject extraJson = new JSONObject();
                            if (parameters.containsKey("platform_id")) {
                                extraJson.put("platform_id", parameters.get("platform_id"));
                            }
                            if (!TextUtils.isEmpty(curFpid)) {
                                extraJson.put("bound_id", curFpid);
                            }

                            // Facebook, Naver and Google get their own error constants; every
                            // other account type keeps the generic AccountBoundToOther.
                            CGError error = CGError.AccountBoundToOther;
                            switch (accountType) {
                                case Facebook:
                                    error = CGError.FacebookAccountBoundToOther;
                                    break;
                                case Naver:
                                    error = CGError.NaverAccountBoundToOther;
                                    break;
                                case Google:
                                    error = CGError.GoogleAccountBoundToOther;
                                    break;
                            }

                            // The extra is set on the selected CGError constant just before it is
                            // passed to onBindAccountError.
                            error.setExtra(extraJson.toString());
                            CGAccountGlobalPresenter.getInstance().onBindAccountError(error);
                            // Returning here skips the session rewrite below, so the active
                            // account stays the one that started the bind.
                            return;
                        }
                    }

                    // Clearing first keeps fields from the previous account (SNS id, email,
                    // mobile) out of the new session. Every field the new login needs is then set
                    // again below.
                    currentSession.clear();
                    currentSession.setAccountType(accountType);
                    // Only the Social and Email branches set this. For other groups it stays null
                    // when it is passed to the current user's update below.
                    String accountTypeStr = null;

                    // Social identity comes from the request parameters that were sent, not from
                    // the reply. The same applies to email and mobile logins below.
                    if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
                        currentSession.setSnsId(parameters.get("platform_id"));
                        currentSession.setSnsPlatform(accountType.name());
                        currentSession.setSnsName(parameters.get("platform_name"));
                        currentSession.setSnsAccessToken(parameters.get("access_token"));
                        currentSession.setEmail(parameters.get("platform_email"));
                        accountTypeStr = parameters.get("social_type");
                    } else if (accountType.getGroup().equals(CGAccountType.Group.Email)) {
                        currentSession.setEmail(parameters.get("email"));
                        accountTypeStr = "email";
                    } else if (accountType.getGroup().equals(CGAccountType.Group.Express)
                            || accountType.getGroup().equals(CGAccountType.Group.Platform)) {
                        // For Express and Platform logins the contact data comes from the reply.
                        // The email is stored only if it is present, not JSON null, and passes
                        // LibStringUtil.isEmail; mobile and csc are stored only if not empty.
                        if (respObj.has("email") && !respObj.isNull("email") && LibStringUtil.isEmail(respObj.getString("email"))) {
                            currentSession.setEmail(respObj.getString("email"));
                        }
                        if (respObj.has("mobile") && !TextUtils.isEmpty(respObj.getString("mobile"))) {
                            currentSession.setMobile(respObj.getString("mobile"));
                        }
                        if (respObj.has("csc") && !TextUtils.isEmpty(respObj.getString("csc"))) {
                            currentSession.setCsc(respObj.getString("csc"));
                        }
                    } else if (accountType.getGroup().equals(CGAccountType.Group.Mobile)) {
                        currentSession.setMobile(parameters.get("mobile"));
                        currentSession.setCsc(parameters.get("csc"));
                    }

                    // A reply missing fpid, session_key or session_expire_in throws here into the
                    // catch below, which reports an error. By then the session has already been
                    // cleared and partly refilled.
                    String fpid = respObj.getString("fpid");
                    currentSession.setFpid(fpid);
                    ContextConstantUtils.getCurrentUser().setUid(fpid);
                    currentSession.setSessionKey(respObj.getString("session_key"));
                    // The expiry is stored as absolute seconds: a clock of 1,000,000,000,000 ms
                    // gives 1,000,000,000 s, and an expire_in of 86400 makes 1,000,086,400.
                    currentSession.setExpireOn(System.currentTimeMillis()/1000 + respObj.getLong("session_expire_in"));
                    currentSession.setState(CGSessionBase.State.Active);
                    // The locally stored account_email always follows the latest reply; it is
                    // removed when the reply has no email or a null email.
                    if (respObj.has("email") && !respObj.isNull("email")) {
                        LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "account_email", respObj.getString("email"));
                    } else {
                        LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), "account_email");
                    }
                    // The session is saved once its fpid, key, expiry, state and account fields
                    // are set. The PGS id and created_ts below are stored separately under their
                    // own keys.
                    currentSession.save();

                    // optString yields "" for a missing key, and the text "null" is also rejected,
                    // so a JSON null does not become a BI session id.
                    String biSessionId = respObj.optString("bi_session_id");
                    if (!TextUtils.isEmpty(biSessionId) && !biSessionId.equals("null")) {
                        try {
                            // The BI session id is set through reflection on a private static
                            // method. A failure is only printed and does not affect the login.
                            ReflectionUtils.invokePrivateStaticMethod(
                                    "com.caltanix.sdk.bi.CGSDKBiSession",
                                    "createSessionId",
                                    new Class[]{String.class},
                                    biSessionId
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sessionId:" + CGSDKBiSession.getSessionId());
                    }

                    // 存在google pgs id时处理
                    if (respObj.has("platform_ids")) {
                        // Each entry containing "google-pgs:" is saved under "<fpid>_pgs_id" with
                        // that text removed, for example "google-pgs:abc" becomes "abc". With
                        // several such entries, the last one wins.
                        JSONArray platformIdsJsonArray = respObj.getJSONArray("platform_ids");
                        int platformIdLen = platformIdsJsonArray.length();
                        for (int i = 0; i < platformIdLen; i++) {
                            String platformIdStr = platformIdsJsonArray.getString(i);
                            if (platformIdStr.contains("google-pgs:")) {
                                LocalStorageUtils.save(ContextConstantUtils.getActiveContext(),
                                        String.format("%s_pgs_id", currentSession.getFpid()),
                                        platformIdStr.replace("google-pgs:", ""));
                            }
                        }
                    }

                    // A created_ts of "0" is treated as absent, so the user update and the cached
                    // value are skipped.
                    if (respObj.has("created_ts") && !"0".equals(respObj.getString("created_ts"))) {
                        ContextConstantUtils.getCurrentUser().update(accountTypeStr, currentSession.getSnsId(), currentSession.getEmail(), respObj.getString("created_ts"));

                        // cache created_ts and output log
                        JSONObject registeredTs = new JSONObject();
                        registeredTs.put("fpid", currentSession.getFpid());
                        // The server value is in seconds and is cached in milliseconds:
                        // "1600000000" is stored as 1600000000000, together with the fpid it
                        // belongs to.
                        registeredTs.put("created_ts", (Long) Long.parseLong(respObj.getString("created_ts"), 10) * 1000);

                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                .logLevel(CGLog.LogLevel.d)
                                .logs("created_ts:" + registeredTs.toString())
                                .build()
                        );

                        LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "created_ts", registeredTs.toString());
                    }
                    // check whether if new user
                    boolean isNewUser = false;
                    // The is_new flag is reported to CGDataControl. It also decides, in the
                    // guest-first flow below, whether to bind to Googlepgs or to offer PGS login.
                    if (respObj.has("is_new") && respObj.getBoolean("is_new")) {
                        isNewUser = true;
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("new_user")
                                .eTag("new_user" + ContextConstantUtils.IS_CHINA)
                                .eventParams(accountType.getSocialType())
                                .currentState("success")
                                .logs("new_user fpid" + fpid)
                                .build()
                        );

                        CGDataControl.logNewUser(fpid);
                    } else {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("new_user")
                                .eTag("not_new_user" + ContextConstantUtils.IS_CHINA)
                                .eventParams(accountType.getSocialType())
                                .currentState("success")
                                .logs("not new_user fpid" + fpid)
                                .build()
                        );
                    }
                    // The session key is pushed to ContextConstantUtils before any success
                    // callback runs, so listeners see the new key.
                    setUserLoginInfo(currentSession);
                    // A session that was active before the request marks a bind. The bind result
                    // is then reported as a bind success, unless a forced bind was requested with
                    // bindNeedLoginCallback.
                    if (oldStateIsActive) {
                        // This flag is set in the guest-first branch below. When the following
                        // bind finishes, the session was already made Active by the guest login,
                        // so the result arrives here and is reported to the game as a login.
                        if (CGAccountGlobalPresenter.getInstance().bindNeedLoginCallback) {
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.d)
                                    .methodName("authenticate")
                                    .eTag("account-login-pgs-callback")
                                    .eventParams(accountType.getSocialType())
                                    .currentState("success")
                                    .logs("bindNeedLoginCallback onLoginSuccess:" + currentSession.toJsonString())
                                    .build()
                            );

                            CGAccountGlobalPresenter.getInstance().onLoginSuccess(currentSession);
                            // The flag is cleared after one use, and the return skips the cg_code
                            // auto-login step.
                            CGAccountGlobalPresenter.getInstance().bindNeedLoginCallback = false;
                            return;
                        } else {
                            CGAccountGlobalPresenter.getInstance().onBindAccountSuccess(currentSession);
                        }
                    } else {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("authenticate")
                                .eTag("account-login-callback")
                                .eventParams(accountType.getSocialType())
                                .currentState("success")
                                .logs("login success session:" + currentSession.toJsonString())
                                .build()
                        );

                        // In guest-first mode the guest login is not reported. A new guest is
                        // bound to Googlepgs, and that bind's result later arrives as a login
                        // through bindNeedLoginCallback. An existing user is sent to PGS login
                        // instead.
                        if (CGAccountGlobalPresenter.getInstance().needGuestFirst) {
                            // after guest login, force jump to PGS login
                            CGAccountGlobalPresenter.getInstance().needGuestFirst = false;
                            if (isNewUser) { // bind guest account to PGS account
                                CGAccountGlobalPresenter.getInstance().bindNeedLoginCallback = true;
                                CGAccountGlobalPresenter.getInstance().bind(CGAccountType.Googlepgs);
                            } else {
                                // PGS account exist, show Google Login View
                                CGAccountGlobalPresenter.getInstance().jumpPGSFirst = true;
                                CGAccountGlobalPresenter.getInstance().loginWithPGSPrior();
                            }
                            // The login callback is left to the follow-up bind or the PGS login,
                            // and the cg_code handling is skipped.
                            return;
                        } else {
                            // normal login
                            CGAccountGlobalPresenter.getInstance().onLoginSuccess(currentSession);
                        }
                    }

                    // check if needed auto login cgid account
                    if (respObj.has("cg_code")) {
                        // A cg_code in the reply means a cgid login should follow. The cgid is
                        // taken from the first platform_ids entry containing "cgid:" with that
                        // text removed, and stays null if there is none.
                        String cgCode = respObj.getString("cg_code");

                        String cgid = null;
                        // The reply must also contain platform_ids when cg_code is present;
                        // otherwise this throws into the catch below.
                        JSONArray platformIdsJsonArray = respObj.getJSONArray("platform_ids");
                        int platformIdLen = platformIdsJsonArray.length();
                        for (int i=0 ;i<platformIdLen;i++) {
                            String platformIdStr = platformIdsJsonArray.getString(i);
                            if (platformIdStr.contains("cgid:")) {
                                cgid = platformIdStr.replace("cgid:", "");
                                break;
                            }
                        }

                        CGAccountGlobalPresenter.getInstance().onCgidAutoLogin(cgid, cgCode, fpid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The failure is routed the same way as success: login error for a fresh
                    // login, login error plus a flag reset for a forced bind, and a bind error for
                    // any other bind.
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .errorCode(CGError.FailedToParseAccountResponse.getErrCode())
                            .methodName("authenticate")
                            .eTag("account-login-callback")
                            .eventParams(accountType.getSocialType())
                            .logs("onLoginError error ： " + e.getMessage())
                            .build()
                    );

                    if (!oldStateIsActive) { // login error call Login callback
                        CGAccountGlobalPresenter.getInstance().onLoginError(CGError.FailedToParseAccountResponse);
                    } else { // bind error call Bind callback
                        if (CGAccountGlobalPresenter.getInstance().bindNeedLoginCallback) { // force login error call Login callback
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .errorCode(CGError.FailedToParseAccountResponse.getErrCode())
                                    .methodName("authenticate")
                                    .eTag("account-login-pgs-callback")
                                    .eventParams(accountType.getSocialType())
                                    .logs("bindNeedLoginCallback onLoginError error ： " + e.getMessage())
                                    .build()
                            );

                            CGAccountGlobalPresenter.getInstance().onLoginError(CGError.FailedToParseAccountResponse);
                            CGAccountGlobalPresenter.getInstance().bindNeedLoginCallback = false;
                        } else {
                            CGAccountGlobalPresenter.getInstance().onBindAccountError(CGError.FailedToParseAccountResponse);
                        }
                    }
                }
            }

            @Override
            public void onError(CGError cgError) {
                // Request failures use the same three-way routing as the parse failure above, but
                // pass on the server's own CGError.
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("authenticate")
                        .eTag("account-login-callback")
                        .eventParams(accountType.getSocialType())
                        .logs("login error:" + cgError.toJsonString())
                        .build()
                );

                if (!oldStateIsActive) { // login error call Login callback
                    CGAccountGlobalPresenter.getInstance().onLoginError(cgError);
                } else {
                    if (CGAccountGlobalPresenter.getInstance().bindNeedLoginCallback) { // force login error call Login callback
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .errorCode(CGError.FailedToParseAccountResponse.getErrCode())
                                .methodName("authenticate")
                                .eTag("account-login-pgs-callback")
                                .eventParams(accountType.getSocialType())
                                .logs("bindNeedLoginCallback onLoginError error ： " + cgError.toJsonString())
                                .build()
                        );

                        CGAccountGlobalPresenter.getInstance().onLoginError(cgError);
                        CGAccountGlobalPresenter.getInstance().bindNeedLoginCallback = false;
                    } else {
                        CGAccountGlobalPresenter.getInstance().onBindAccountError(cgError);
                    }
                }
                // an invalid Google token logs the account out
                if (CGError.InvalidPlatformToken.getErrCode() == cgError.getErrCode() && CGAccountType.Google.equals(accountType)) {
                    CGAccount.getInstance().logout();
                }
            }
        });
    }

    /**
     * 设置登录直接获得的参数
     */
    public void setUserLoginInfo(CGLoginSession session) {
        // Only a non-empty session key replaces the global one. An empty key leaves the previously
        // set global key in place.
        if (null == session) {
            return;
        }
        if (!TextUtils.isEmpty(session.getSessionKey())) {
            ContextConstantUtils.setSessionKey(session.getSessionKey());
        }
    }

    @Override
    protected void authenticate(final CGAccountType accountType, final Map<String, String> parameters, final CGAccount.tryBind bindCallback, boolean isLogin) {
        if (null == currentSession) {
            return;
        }
        // Read before the request, as in the two-argument version. hasSession turns on the
        // bound-elsewhere check for binds.
        final boolean hasSession = currentSession.isActive();
        final String priFpid = currentSession.getFpid();
        // 拼接数据字段
        try {
            // BI properties are added to the caller's parameter map in the same way as in the
            // two-argument authenticate; a failure only drops bi_data.
            JsonObject biProperties = (JsonObject) ReflectionUtils.invokeStaticMethod(
                    "com.caltanix.sdk.bi.data.CGBiDataMsg",
                    "getBiProperties",
                    null
            );
            if (null != biProperties) {
                parameters.put("bi_data", biProperties.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject respObj) {
                // Only the reply is logged, with credentials removed. The event parameter here is
                // the social type, not the request parameters.
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("authenticate")
                        .eTag("account-bind-callback")
                        .eventParams(accountType.getSocialType())
                        .currentState("success")
                        .logs("[caltanix] login:" + withoutCredentials(respObj))
                        .build()
                );

                try {
                    if (!isLogin) {
                        // The ownership check needs an active session and an fpid in the reply. A
                        // bind with no active session falls through and replaces the session like
                        // a login.
                        if (hasSession && respObj.has("fpid")) {
                            String preFpid = priFpid;
                            String curFpid = respObj.getString("fpid");
                            if (!preFpid.equals(curFpid)) {
                                // notify the social account system to logout if social-type login
                                if (accountType.getGroup().equals(CGAccountType.Group.Social) && null == bindCallback) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("social_type", accountType.getSocialType());
                                    CGDataControl.callApi(
                                            "Social.logout",
                                            new Class[]{Bundle.class},
                                            new Object[]{bundle}
                                    );
                                }
                                // Unlike the two-argument version, the extra is the bare
                                // platform_id string and not JSON. Twitter also gets its own error
                                // constant here.
                                String bindId = null;
                                if (parameters.containsKey("platform_id")) {
                                    bindId = parameters.get("platform_id");
                                }
                                CGError error = CGError.AccountBoundToOther;

                                switch (accountType) {
                                    case Facebook:
                                        error = CGError.FacebookAccountBoundToOther;
                                        break;
                                    case Naver:
                                        error = CGError.NaverAccountBoundToOther;
                                        break;
                                    case Google:
                                        error = CGError.GoogleAccountBoundToOther;
                                        break;
                                    case Twitter:
                                        error = CGError.TwitterAccountBoundToOther;
                                        break;
                                }
                                error.setExtra(bindId);
                                // add fpid parameters
                                if (null != curFpid) {
                                    parameters.put("fpid", curFpid);
                                } else {
                                    parameters.put("fpid", "");
                                }
                                // With no callback, the conflict is only logged and the session
                                // stays unchanged.
                                if (null != bindCallback) {
                                    bindCallback.tryBindError(error);
                                }
                                return;
                            }
                        }
                    } else {
                        // reset the current user and report the logout
                        if (null != ContextConstantUtils.getCurrentUser()) {
                            // A login replaces the account, so the current user is reset and a
                            // logout is reported before the new session is written.
                            ContextConstantUtils.getCurrentUser().reset();
                        }
                        CGDataControl.logUserLogout();
                    }

                    currentSession.clear();
                    currentSession.setAccountType(accountType);
                    String accountTypeStr = null;

                    if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
                        currentSession.setSnsId(parameters.get("platform_id"));
                        currentSession.setSnsPlatform(accountType.name());
                        currentSession.setSnsName(parameters.get("platform_name"));
                        currentSession.setSnsAccessToken(parameters.get("access_token"));
                        currentSession.setEmail(parameters.get("platform_email"));
                        accountTypeStr = parameters.get("social_type");
                    } else if (accountType.getGroup().equals(CGAccountType.Group.Email)) {
                        currentSession.setEmail(parameters.get("email"));
                        accountTypeStr = "email";
                    } else if (accountType.getGroup().equals(CGAccountType.Group.Express)) {
                        if (respObj.has("email") && !respObj.isNull("email") && LibStringUtil.isEmail(respObj.getString("email"))) {
                            currentSession.setEmail(respObj.getString("email"));
                        }
                        if (respObj.has("mobile") && !respObj.isNull("mobile")) {
                            currentSession.setMobile(respObj.getString("mobile"));
                        }
                        if (respObj.has("csc") && !TextUtils.isEmpty(respObj.getString("csc"))) {
                            currentSession.setCsc(respObj.getString("csc"));
                        }
                    } else if (accountType.getGroup().equals(CGAccountType.Group.Mobile)) {
                        currentSession.setMobile(parameters.get("mobile"));
                        currentSession.setCsc(parameters.get("csc"));
                    }

                    // The fpid, key and expiry are read and stored the same way as in the
                    // two-argument version; a missing field throws into the catch below after the
                    // session was cleared.
                    String fpid = respObj.getString("fpid");
                    currentSession.setFpid(fpid);
                    ContextConstantUtils.getCurrentUser().setUid(fpid);
                    currentSession.setSessionKey(respObj.getString("session_key"));
                    currentSession.setExpireOn(System.currentTimeMillis()/1000 + respObj.getLong("session_expire_in"));
                    currentSession.setState(CGSessionBase.State.Active);
                    if (respObj.has("email") && !respObj.isNull("email")) {
                        LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "account_email", respObj.getString("email"));
                    } else {
                        LocalStorageUtils.wipe(ContextConstantUtils.getCurrentActivity(), "account_email");
                    }
                    currentSession.save();

                    // BI session id handling matches the two-argument authenticate: empty or
                    // "null" values are ignored and reflection failures are only printed.
                    String biSessionId = respObj.optString("bi_session_id");
                    if (!TextUtils.isEmpty(biSessionId) && !biSessionId.equals("null")) {
                        try {
                            ReflectionUtils.invokePrivateStaticMethod(
                                    "com.caltanix.sdk.bi.CGSDKBiSession",
                                    "createSessionId",
                                    new Class[]{String.class},
                                    biSessionId
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "sessionId:" + CGSDKBiSession.getSessionId());
                    }

                    // This path caches created_ts in milliseconds as well, but it does not store
                    // PGS ids from platform_ids.
                    if (respObj.has("created_ts") && !"0".equals(respObj.getString("created_ts"))) {
                        ContextConstantUtils.getCurrentUser().update(accountTypeStr, currentSession.getSnsId(), currentSession.getEmail(), respObj.getString("created_ts"));

                        // cache created_ts and output log
                        JSONObject registeredTs = new JSONObject();
                        registeredTs.put("fpid", currentSession.getFpid());
                        registeredTs.put("created_ts", (Long) Long.parseLong(respObj.getString("created_ts"), 10) * 1000);

                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                .logLevel(CGLog.LogLevel.d)
                                .logs("created_ts:" + registeredTs.toString())
                                .build()
                        );

                        LocalStorageUtils.save(ContextConstantUtils.getCurrentActivity(), "created_ts", registeredTs.toString());
                    }

                    // check whether if new user
                    if (respObj.has("is_new") && respObj.getBoolean("is_new")) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("authenticate")
                                .eTag("account-bind-callback")
                                .eventParams(accountType.getSocialType())
                                .currentState("success")
                                .logs("new_user fpid :" + fpid)
                                .build()
                        );

                        CGDataControl.logNewUser(fpid);
                    } else {
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("authenticate")
                                .eTag("account-bind-callback")
                                .eventParams(accountType.getSocialType())
                                .currentState("success")
                                .logs("not new_user fpid :" + fpid)
                                .build()
                        );
                    }
                    setUserLoginInfo(currentSession);
                    // The success goes only to the caller's callback; the global presenter's login
                    // and bind listeners are not called from this path.
                    bindCallback.tryBindSuccess(currentSession);

                    // check if needed auto login cgid account
                    if (respObj.has("cg_code")) {
                        String cgCode = respObj.getString("cg_code");

                        String cgid = null;
                        // As in the other path, cg_code requires platform_ids in the reply, and
                        // the cgid stays null if no "cgid:" entry is found.
                        JSONArray platformIdsJsonArray = respObj.getJSONArray("platform_ids");
                        int platformIdLen = platformIdsJsonArray.length();
                        for (int i=0 ;i<platformIdLen;i++) {
                            String platformIdStr = platformIdsJsonArray.getString(i);
                            if (platformIdStr.contains("cgid:")) {
                                cgid = platformIdStr.replace("cgid:", "");
                                break;
                            }
                        }
                        CGAccountGlobalPresenter.getInstance().onCgidAutoLogin(cgid, cgCode, fpid);
                    } else {
                        if (!CGAccountType.Cgid.equals(accountType)) {
                            CGIdHelper.getInstance().clearLocalCGidInfo();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("authenticate")
                            .eTag("account-bind-callback")
                            .eventParams(accountType.getSocialType())
                            .errorCode(CGError.FailedToParseAccountResponse.getErrCode())
                            .logs("onLoginError error  =" + e.getMessage())
                            .build()
                    );
                    // Parse failures reach the caller as FailedToParseAccountResponse, whatever
                    // the isLogin value.
                    bindCallback.tryBindError(CGError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(CGError cgError) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("authenticate")
                        .eTag("account-bind-callback")
                        .eventParams(accountType.getSocialType())
                        .errorCode(cgError.getErrCode())
                        .logs("login error:" + cgError.toJsonString())
                        .build()
                );

                // The callback is told first. An invalid-token error for a Google login then also
                // logs the account out through the global presenter.
                bindCallback.tryBindError(cgError);

                // an invalid Google token logs the account out
                if (CGError.InvalidPlatformToken.getErrCode() == cgError.getErrCode() && CGAccountType.Google.equals(accountType)) {
                    CGAccountGlobalPresenter.getInstance().logout();
                }
            }
        });
    }

    @Override
    protected void socialUserInfoUpdate(JSONObject user) {
        if (null == currentSession) {
            return;
        }
        // Updates to the social name and email are accepted only for the account that is currently
        // signed in.
        final CGAccountType accountType = currentSession.getAccountType();

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("login")
                .eTag("account-login-callback")
                .eventParams(accountType.getSocialType())
                .currentState("success")
                .logs("Social Login Success user.toJson = " + user.toString())
                .build()
        );

        try {
            // The stored SNS id has the form "<social platform>:<uid>". For platform P and uid 42
            // the reply must give "P:42", or the update is dropped.
            if (!String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid")).equals(currentSession.getSnsId())) {
                return;
            }

            // Only the fields present in the reply are changed. This method does not call save()
            // on the session.
            if (user.has("email")) {
                currentSession.setEmail(user.getString("email"));
            }
            if (user.has("name")) {
                currentSession.setSnsName(user.getString("name"));
            }
        } catch (JSONException e) {
            // A reply without uid lands here and is logged with the ErrorUnspecific code; the
            // session is left unchanged.
            e.printStackTrace();
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("login")
                    .eTag("account-login-callback")
                    .eventParams(accountType.getSocialType())
                    .errorCode(CGError.ErrorUnspecific.getErrCode())
                    .logs("Social Login error ： " + e.getMessage())
                    .build()
            );
        }
    }


    @Override
    protected void updateGooglePGS(String playerId, String name, String email) {
        // Logs the incoming player id before the request; errorCode is filled with ErrorUnspecific
        // even though nothing has failed yet.
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("login")
                .eTag("account-login-callback")
                .errorCode(CGError.ErrorUnspecific.getErrCode())
                .logs("Social updateGooglePGS  playerId： " + playerId)
                .build()
        );

        // Empty name or email values are sent as "", so the request always carries all six keys.
        Map<String, String> params = new HashMap<>();
        params.put("method", "bindGooglePgs");
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("player_id", playerId);
        params.put("platform_name",TextUtils.isEmpty(name)?"":name);
        params.put("platform_email",TextUtils.isEmpty(email)?"":email);
        params.put("fpid",CGLoginSession.getInstance().getFpid());
        // A JSON snapshot of the request, used as the event parameter in both callbacks.
        final JSONObject oneFriendsJsonObj = new JSONObject(params);

        // Only logs the outcome: neither callback changes the session or notifies the presenter.
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject respObj) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("login")
                        .eTag("account-login-callback")
                        .eventParams(oneFriendsJsonObj.toString())
                        .logs("Social updateGooglePGS  onSuccess： " + respObj.toString())
                        .build()
                );
            }

            @Override
            public void onError(CGError CGError) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.ACCOUNT_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("login")
                        .eTag("account-login-callback")
                        .eventParams(oneFriendsJsonObj.toString())
                        .errorCode(CGError.ErrorUnspecific.getErrCode())
                        .logs("Social updateGooglePGS  onError： " + CGError.toJsonString())
                        .build()
                );
            }
        });
    }
}
